/*
 * Runs a caller-supplied step once on the main thread, a fixed delay after start, and keeps a stop
 * flag that the step and its callbacks consult. Any repetition lives in the TaskRunnable, which
 * receives this task so it can call isStopped. stop() only sets the flag and does not cancel a run
 * that is already posted.
 */
package com.garbelix.sdk.payment.general_iap;

import android.os.Handler;
import android.os.Looper;

import com.garbelix.sdk.payment.general_iap.bean.GPCGeneralPaymentQRCode;
import com.garbelix.util.LogUtils;

public class GPCQRCodePaymentObservationTaskImpl implements GPCQRCodePaymentObservationTask {

    private static final String TAG = "WaitingTaskImpl";

    protected GPCGeneralPaymentQRCode qrCode;

    protected TaskRunnable taskRunnable;

    private boolean stopFlag = false;

    public GPCQRCodePaymentObservationTaskImpl(GPCGeneralPaymentQRCode qrCode, TaskRunnable taskRunnable) {
        this.qrCode = qrCode;
        this.taskRunnable = taskRunnable;
    }

    public void start() {
        // A task that is already stopped is not scheduled; otherwise each call posts one run
        // DEFAULT_SLEEPING_TIME later, which is 5 s with the default value.
        if (stopFlag) {
            LogUtils.w(TAG, "task is stop!");
            return;
        }
        LogUtils.i(TAG, "start Task");
        Handler delayHandler = new Handler(Looper.getMainLooper());
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "doing Task");
                taskRunnable.run(GPCQRCodePaymentObservationTaskImpl.this);
            }
        }, GPCGeneralPayment.DEFAULT_SLEEPING_TIME);

    }

    @Override
    public synchronized void stop() {
        this.stopFlag = true;
    }

    @Override
    public synchronized boolean isStopped() {
        return this.stopFlag;
    }


    public interface TaskRunnable {

        void run(GPCQRCodePaymentObservationTask task);

    }
}

// Stand-in for QuickSDK's Payment: the channel's pay screen, canceled by the payer unless a test sets paid.
package com.quicksdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.notifier.PayNotifier;

public class Payment {
    private static final Payment INSTANCE = new Payment();
    /** Only tests set this. */
    public static boolean paid;
    private int orders;

    public static Payment getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, final OrderInfo order, GameRoleInfo roleInfo) {
        final PayNotifier notifier = QuickSDK.getInstance().payNotifier;
        final String channelOrderId = "QK" + (++orders);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (notifier == null) {
                return;
            }
            if (order.getAmount() <= 0) {
                notifier.onFailed(order.getCpOrderID(), "bad amount", "");
            } else if (paid) {
                notifier.onSuccess(channelOrderId, order.getCpOrderID(), order.getExtrasParams());
            } else {
                notifier.onCancel(order.getCpOrderID());
            }
        });
    }
}

/*
 * Process-wide holder for three payment helpers, each built by its own prepare method and fetched
 * later by the matching getter. Each prepare method calls its GPCOnPreparedListener before it
 * returns, so a getter returns a helper only after that helper's prepare has run; before that it
 * logs an error and returns null. reset swaps the singleton for a fresh one, so later getInstance
 * callers see no prepared helpers.
 */
package com.garbelix.sdk.payment;

import android.app.Activity;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.general_iap.GPCAlipayPayment;
import com.garbelix.sdk.payment.general_iap.GPCCashierDesk;
import com.garbelix.sdk.payment.general_iap.GPCWXPayment;
import com.garbelix.sdk.payment.kit.GPCOnPreparedListener;
import com.garbelix.util.LogUtils;

public final class GeneralPayment {
    private static final String TAG = "GeneralPayment";
    private static GeneralPayment instance;

    private GPCAlipayPayment alipayPayment;
    private GPCWXPayment wxPayment;
    private GPCCashierDesk cashierDesk;

    private GeneralPayment() {
    }

    /**
     * Creates the instance lazily; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized GeneralPayment getInstance() {
        if (instance == null) {
            instance = new GeneralPayment();
        }
        return instance;
    }

    public void prepareAliPayment(Activity activity, GPCOnPreparedListener listener) {
        // A null activity reports error 900101 and keeps any helper prepared earlier.
        if (activity == null) {
            LogUtils.e(TAG, "activity should not be null!");
            listener.onPrepared(GPCException.exception("900101"));
            return;
        }
        // Each successful prepare replaces the earlier helper of the same kind.
        alipayPayment = new GPCAlipayPayment(activity);
        listener.onPrepared(GPCException.noneException());

    }

    public GPCAlipayPayment getPreparedAliPayment() {
        LogUtils.i(TAG, "getPreparedAliPayment");
        if (alipayPayment == null) {
            LogUtils.e(TAG, "Did you call prepare?");
        }
        return alipayPayment;
    }

    public void prepareWXPayment(Activity activity, GPCOnPreparedListener listener) {
        if (activity == null) {
            LogUtils.e(TAG, "activity should not be null!");
            listener.onPrepared(GPCException.exception("900101"));
            return;
        }
        wxPayment = new GPCWXPayment(activity);
        listener.onPrepared(GPCException.noneException());
    }

    public GPCWXPayment getPreparedWXPayment() {
        LogUtils.i(TAG, "getPreparedWXPayment");
        if (wxPayment == null) {
            LogUtils.e(TAG, "Did you call prepare?");
        }
        return wxPayment;
    }

    public void prepareCashierDesk(String urlPayload, GPCOnPreparedListener listener) {
        // The payload goes straight to the helper, and success is reported without any argument
        // check.
        cashierDesk = new GPCCashierDesk(urlPayload);
        listener.onPrepared(GPCException.noneException());
    }

    public GPCCashierDesk getPreparedCashierDesk() {
        LogUtils.i(TAG, "getPreparedCashierDesk");
        if (cashierDesk == null) {
            LogUtils.e(TAG, "Did you call prepare?");
        }
        return cashierDesk;
    }

    public void reset() {
        // References already obtained from getInstance keep their old helpers.
        instance = new GeneralPayment();
    }
}

/*
 * Runs a payment for a game item through IGGWXPay, optionally after a purchase-restriction check,
 * and reports the outcome as an integer code to an IGGGeneralPayResultListener. Each pay overload
 * builds a restriction processor from the configured game id and the current session's IGG id,
 * then maps its outcome to a code or continues to payDirect. payDirect either shows a mock payment
 * during compliance review or starts IGGWXPay, storing the listener in a field. Results arrive
 * through IGGWXPay's callback and through a broadcast receiver registered in the constructor that
 * reads that field; destroy unregisters the receiver.
 */
package com.syvitia.sdk.payment.general_iap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseRestriction;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.general.wxpay.IGGWXPay;
import com.syvitia.sdk.payment.general_iap.service.PaymentPurchaseRestrictionProcessor;
import com.syvitia.sdk.payment.general_iap.service.PurchaseRestrictionProcessor;
import com.syvitia.sdk.payment.utils.factory.GeneralPaymentFactory;
import com.syvitia.util.LogUtils;

public class IGGWXPayment extends IGGGeneralPayment {

    private static final String TAG = "IGGWXPayment";

    /**
     * Created with the instance and registered in the constructor; destroy must be called to
     * unregister it once the activity no longer needs it.
     */
    private BroadcastReceiver payResultReceiver = new PayResultReceiver();

    /**
     * Set by payDirect on each non-mock purchase, so a later purchase replaces the listener of an
     * earlier one; the receiver reports to whichever listener is stored at that moment.
     */
    private IGGGeneralPayResultListener payResultListener;

    public IGGWXPayment(Activity activity) {
        super(activity);
        IntentFilter intentFilter = new IntentFilter("pay.result.send");
        // From API 33 (TIRAMISU) a runtime receiver must state whether it is exported, and
        // RECEIVER_NOT_EXPORTED keeps it to this app. Older versions instead require senders to
        // hold a permission named after the package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.activity.registerReceiver(payResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.activity.registerReceiver(payResultReceiver, intentFilter, this.activity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Deprecated
    public void pay(final IGGGameItem gameItem, final String extraData, final IGGPaymentPayload payload, IGGPaymentPurchaseRestriction restriction, final IGGGeneralPayResultListener listener) {
        // A null restriction skips the check and pays at once.
        if (null != restriction) {
            PaymentPurchaseRestrictionProcessor processor =
                GeneralPaymentFactory.getPaymentPurchaseRestrictionProcessor(
                    IGGConfigurationManager.sharedInstance().configuration().getGameId(),
                    IGGSessionManager.sharedInstance().currentSession().getIGGId(),
                    gameItem.getId(), restriction);
            processor.process(new PaymentPurchaseRestrictionProcessor.PaymentPurchaseRestrictionProcessResultListener() {
                @Override
                public void onFinished(IGGException error, int result) {
                    // A failed check becomes -5 and any non-zero restriction mask becomes -2, so
                    // callers of this overload cannot tell which limit applied.
                    if (error.isOccurred()) {
                        listener.onFinish(-5);
                        return;
                    }
                    if (0 != result) {
                        listener.onFinish(-2);
                        return;
                    }
                    payDirect(gameItem, extraData, payload, listener);
                }
            });
        } else {
            payDirect(gameItem, extraData, payload, listener);
        }
    }

    public void pay(final IGGGameItem gameItem, final String extraData, IGGPurchaseRestriction restriction,final IGGPaymentPayload payload, final IGGGeneralPayResultListener listener) {
        if (null != restriction) {
            PurchaseRestrictionProcessor processor =
                GeneralPaymentFactory.getPurchaseRestrictionProcessor(
                    IGGConfigurationManager.sharedInstance().configuration().getGameId(),
                    IGGSessionManager.sharedInstance().currentSession().getIGGId(),
                    gameItem, restriction);
            processor.process(new PurchaseRestrictionProcessor.PaymentPurchaseRestrictionProcessResultListener() {
                @Override
                public void onFinished(IGGException error, int result) {
                    // A failed check becomes -5; any code other than 1, such as -9 over the single
                    // cap or -6 for an account limit, is passed through unchanged.
                    if (error.isOccurred()) {
                        listener.onFinish(-5);
                        return;
                    }
                    if (1 != result) {
                        listener.onFinish(result);
                        return;
                    }
                    payDirect(gameItem, extraData, payload, listener);
                }
            });
        } else {
            payDirect(gameItem, extraData, payload, listener);
        }
    }

    protected void payDirect(IGGGameItem gameItem, String extraData, IGGPaymentPayload payload, final IGGGeneralPayResultListener listener) {
        // During compliance review no real payment is started and payResultListener is not
        // updated, so the broadcast receiver does not report for this purchase.
        if (IGGConfigurationManager.sharedInstance().configuration().inComplianceReview()) {
            LogUtils.e(TAG, "合规性审查中，进行模拟支付");
            showMockPaymentDialog(gameItem, payload, listener);
            return;
        }
        this.payResultListener = listener;
        IGGWXPay payInstance = new IGGWXPay(this.activity,IGGSessionManager.sharedInstance().currentSession().getIGGId(),extraData);
        payInstance.pay(gameItem, payload, new IGGPayResultListener() {
            @Override
            public void onPayFinish(IGGException error, IGGPayResult iggPayResult) {
                if (null != listener) {
                    // A none error maps to 1 and any other error to -1; a null listener receives
                    // nothing.
                    if (error.isNone()) {
                        listener.onFinish(1);
                    } else {
                        listener.onFinish(-1);
                    }
                }
            }
        });
    }

    public void destroy() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; it
            // is caught and logged, so destroy can be called more than once.
            activity.unregisterReceiver(payResultReceiver);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    private class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The response is rebuilt from the pay_result bundle and logged, then errCode 0 is
            // reported as 1 and any other code as -1.
            Bundle bundle = intent.getBundleExtra("pay_result");
            IGGWXPay.WXPayResp wxPayResp = new IGGWXPay.WXPayResp();
            wxPayResp.fromBundle(bundle);

            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append("errCode:");
            strBuilder.append(wxPayResp.errCode);
            strBuilder.append(",errStr:");
            strBuilder.append(wxPayResp.errStr);
            strBuilder.append(",");

            strBuilder.append("transaction:");
            strBuilder.append(wxPayResp.transaction);
            strBuilder.append(",openId:");
            strBuilder.append(wxPayResp.openId);

            LogUtils.i(TAG, strBuilder.toString());

            if (null != payResultListener) {
                if (wxPayResp.errCode == 0) {
                    payResultListener.onFinish(1);
                } else {
                    payResultListener.onFinish(-1);
                }
            }
        }
    }

}

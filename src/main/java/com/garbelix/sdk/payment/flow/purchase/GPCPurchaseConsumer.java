/*
 * Consumes a purchase through a PaymentClient and reports the outcome as a boolean together with
 * the purchase the client returned. Only a GooglePaymentClient is initialized in the constructor,
 * and the empty onInitialized means consume does not wait for initialization and never sees its
 * result. The client's GPCException is reduced to true when it is the none value and false
 * otherwise. destroy releases the client.
 */
package com.garbelix.sdk.payment.flow.purchase;

import android.app.Activity;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.flow.client.PaymentClient;
import com.garbelix.sdk.payment.flow.client.google.GooglePaymentClient;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.util.LogUtils;

public class GPCPurchaseConsumer implements PaymentClientInitializeListener {

    private static final String TAG = "PurchaseConsumer";

    public interface GPCConsumePurchaseListener {
        void onConsumeFinished(GPCPaymentClientPurchase purchase, boolean result);
    }

    private PaymentClient paymentClient;

    public GPCPurchaseConsumer(Activity activity, GPCSDKConstant.PaymentType paymentType) {
        paymentClient = new PaymentClient(activity, paymentType);
        // Clients for other payment types skip init and are used as constructed.
        if (paymentClient.getClient() instanceof GooglePaymentClient) {
            paymentClient.init(this);
        }
    }

    public void consume(final GPCPaymentClientPurchase gpcPaymentClientPurchase, final String devPayload, final GPCConsumePurchaseListener listener) {
        paymentClient.consume(gpcPaymentClientPurchase, devPayload, new PaymentClientConsumePurchaseListener() {
            @Override
            public void onConsumeFinished(GPCException exception, GPCPaymentClientPurchase newPurchase) {
                // newPurchase is passed on in both branches, so a failed consume still hands the
                // caller whatever purchase the client supplied.
                if (exception.isNone()) {
                    listener.onConsumeFinished(newPurchase, true);
                } else {
                    listener.onConsumeFinished(newPurchase, false);
                }
            }
        });
    }

    public void destroy() {
        if (paymentClient != null) {
            LogUtils.i(TAG, "IGGPurchaseConsumer destroy:" + paymentClient);
            paymentClient.destroy();
        }
    }

    /**
     * Empty: initialization success or failure is not tracked.
     */
    @Override
    public void onInitialized(GPCException initializeException) {

    }
}

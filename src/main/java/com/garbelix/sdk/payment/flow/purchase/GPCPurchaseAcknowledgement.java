/*
 * Acknowledges a purchase through a PaymentClient and reports only whether it worked. The
 * constructor builds the client for the given payment type and calls init only when the underlying
 * client is a GooglePaymentClient. Because onInitialized is empty, acknowledge is never held back
 * until initialization finishes, and an initialization failure is not reported. acknowledge passes
 * the purchase and payload to the client and turns the returned GPCException into a boolean for
 * the caller. destroy releases the client.
 */
package com.garbelix.sdk.payment.flow.purchase;

import android.app.Activity;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.flow.client.PaymentClient;
import com.garbelix.sdk.payment.flow.client.google.GooglePaymentClient;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.util.LogUtils;

public class GPCPurchaseAcknowledgement implements PaymentClientInitializeListener {

    private static final String TAG = "PurchaseConsumer";

    public interface GPCAcknowledgePurchaseListener {
        void onAcknowledgeFinished(boolean result);
    }

    private PaymentClient paymentClient;

    public GPCPurchaseAcknowledgement(Activity activity, GPCSDKConstant.PaymentType paymentType) {
        paymentClient = new PaymentClient(activity, paymentType);
        // Only Google clients are initialized here; clients for other payment types are used just
        // as the PaymentClient constructor left them.
        if (paymentClient.getClient() instanceof GooglePaymentClient) {
            paymentClient.init(this);
        }
    }

    public void acknowledge(final GPCPaymentClientPurchase gpcPaymentClientPurchase, final String devPayload,
                            final GPCAcknowledgePurchaseListener listener) {
        paymentClient.acknowledgePurchase(gpcPaymentClientPurchase, devPayload, new PaymentClientAcknowledgePurchaseListener() {
            @Override
            public void onAcknowledgeFinished(GPCException exception) {
                // Any exception other than the none value becomes false, and its code and cause
                // are dropped, so callers cannot tell one failure from another.
                if (exception.isNone()) {
                    listener.onAcknowledgeFinished(true);
                } else {
                    listener.onAcknowledgeFinished(false);
                }
            }
        });
    }

    public void destroy() {
        if (paymentClient != null) {
            LogUtils.i(TAG, "PurchaseAcknowledgement destroy:" + paymentClient);
            paymentClient.destroy();
        }
    }

    /**
     * Empty: the initialization result is neither stored nor forwarded.
     */
    @Override
    public void onInitialized(GPCException initializeException) {

    }
}

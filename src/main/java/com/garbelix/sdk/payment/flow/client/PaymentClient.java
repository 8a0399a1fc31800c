/*
 * Forwards store calls to a Google Play client, the only store client the constructor builds; for
 * any other payment type the client field stays null. The devPayload arguments of consume and
 * acknowledgePurchase are accepted but not passed on.
 */
package com.garbelix.sdk.payment.flow.client;

import android.app.Activity;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.flow.client.google.GooglePaymentClient;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientPurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPricesListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;

import java.util.List;

/**
 * The store of a payment type. The developer payload is not sent: the store keeps none.
 */
public class PaymentClient {
    private final GooglePaymentClient client;

    public PaymentClient(Activity activity, GPCSDKConstant.PaymentType paymentType) {
        // The payment type is chosen once, here, and every later call goes to the client made from
        // it.
        client = paymentType == GPCSDKConstant.PaymentType.GOOGLE_PLAY ? new GooglePaymentClient(activity) : null;
    }

    public GooglePaymentClient getClient() {
        return client;
    }

    public void init(PaymentClientInitializeListener listener) {
        client.init(listener);
    }

    /**
     * Returns only whether the store screen opened; the purchase's outcome reaches listener later.
     */
    public GPCException launchPurchase(Activity activity, String sku, String skuType, PaymentClientPurchaseListener listener) {
        return client.launchPurchase(activity, sku, skuType, listener);
    }

    public void queryPrices(List<String> skus, PaymentClientQueryPricesListener listener) {
        client.queryPrices(skus, listener);
    }

    public void queryPurchases(PaymentClientQueryPurchasesListener listener) {
        client.queryPurchases(listener);
    }

    /**
     * devPayload is dropped; the Google client's consume takes only the purchase and the listener.
     */
    public void consume(GPCPaymentClientPurchase purchase, String devPayload, PaymentClientConsumePurchaseListener listener) {
        client.consume(purchase, listener);
    }

    /**
     * devPayload is dropped here too; an already acknowledged purchase finishes at once in the
     * Google client.
     */
    public void acknowledgePurchase(GPCPaymentClientPurchase purchase, String devPayload, PaymentClientAcknowledgePurchaseListener listener) {
        client.acknowledgePurchase(purchase, listener);
    }

    public void destroy() {
        client.destroy();
    }
}

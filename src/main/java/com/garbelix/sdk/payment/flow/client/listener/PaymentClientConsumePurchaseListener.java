/*
 * Reports the end of consuming a store purchase: its error and the purchase consumed.
 */
package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;

public interface PaymentClientConsumePurchaseListener {
    void onConsumeFinished(GPCException exception, GPCPaymentClientPurchase purchase);
}

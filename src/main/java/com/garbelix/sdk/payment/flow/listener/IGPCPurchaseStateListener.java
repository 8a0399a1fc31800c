package com.garbelix.sdk.payment.flow.listener;

import com.garbelix.sdk.payment.GPCPayment;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;

/**
 * A purchase listener that also hears when the store took the payment, before the gateway.
 */
public interface IGPCPurchaseStateListener extends GPCPayment.GPCPurchaseListener {
    void onGPCPurchaseSuccessFromPlatfrom(GPCPaymentClientPurchase purchase);
}

package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;

/**
 * How a purchase launched in the store ended.
 */
public interface PaymentClientPurchaseListener {
    void onPurchased(GPCPaymentClientPurchase purchase);

    void onCanceled();

    void onFailed(GPCException exception);
}

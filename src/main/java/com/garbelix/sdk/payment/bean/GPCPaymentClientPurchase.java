package com.garbelix.sdk.payment.bean;

import com.android.billingclient.api.Purchase;

/**
 * A purchase as the payment client (the store) reports it.
 */
public class GPCPaymentClientPurchase {
    private final Purchase purchase;

    public GPCPaymentClientPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public String getSku() {
        return purchase.getSku();
    }

    public Purchase getPurchase() {
        return purchase;
    }
}

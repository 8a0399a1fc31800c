/*
 * Holds whether a QR-code order was paid when the server's wait ended.
 */
package com.garbelix.sdk.payment.service.bean;

public class GPCQRWaitingForPayResult {
    private final boolean paid;

    public GPCQRWaitingForPayResult(boolean paid) {
        this.paid = paid;
    }

    public boolean isPaid() {
        return paid;
    }
}

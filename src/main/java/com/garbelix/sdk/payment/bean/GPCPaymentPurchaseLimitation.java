package com.garbelix.sdk.payment.bean;

/**
 * Who may not buy now: bit 1 the account, bit 2 the device.
 */
public enum GPCPaymentPurchaseLimitation {
    GPCPaymentPurchaseLimitationNone(0),
    GPCPaymentPurchaseLimitationUser(1),
    GPCPaymentPurchaseLimitationDevice(2),
    GPCPaymentPurchaseLimitationBoth(3);

    private final int value;

    GPCPaymentPurchaseLimitation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static GPCPaymentPurchaseLimitation valueOf(int value) {
        return values()[value & 3];
    }
}

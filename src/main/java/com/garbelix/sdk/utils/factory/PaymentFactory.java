package com.garbelix.sdk.utils.factory;

import com.garbelix.sdk.payment.external.ExPaymentService;
import com.garbelix.sdk.payment.service.PaymentService;

public class PaymentFactory {
    private static final ExPaymentService SERVICE = new ExPaymentService();

    public static PaymentService getPaymentService() {
        return SERVICE;
    }

    public static ExPaymentService getExPaymentService() {
        return SERVICE;
    }
}

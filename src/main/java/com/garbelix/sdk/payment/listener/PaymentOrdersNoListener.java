package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;

public interface PaymentOrdersNoListener {
    /**
     * @param resultData the order number
     * @param sign the signature of the order info
     * @param providerOrderId the URL the provider notifies the payment to
     */
    void onPaymentOrdersNoLoadFinished(GPCException exception, String resultData, String sign, String providerOrderId);
}

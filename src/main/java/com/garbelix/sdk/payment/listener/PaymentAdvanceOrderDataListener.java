package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;

public interface PaymentAdvanceOrderDataListener {
    /**
     * @param isSuccess whether the server made the order; responseString is its order or its error
     */
    void onPaymentLoadDataFinished(GPCException exception, boolean isSuccess, String responseString);
}

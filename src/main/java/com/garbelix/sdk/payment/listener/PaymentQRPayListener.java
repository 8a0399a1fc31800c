/*
 * Reports a created QR-code order, or the error of creating it.
 */
package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.service.bean.GPCQRPayResponse;

public interface PaymentQRPayListener {
    void onSuccess(GPCQRPayResponse response);

    void onFailed(GPCException exception);
}

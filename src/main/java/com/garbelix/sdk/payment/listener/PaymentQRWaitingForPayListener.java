/*
 * Reports the answer of waiting on a QR-code order's payment, or the error.
 */
package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.service.bean.GPCQRWaitingForPayResult;

public interface PaymentQRWaitingForPayListener {
    void onSuccess(GPCQRWaitingForPayResult result);

    void onFailed(GPCException exception);
}

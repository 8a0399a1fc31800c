/*
 * Reports the gateway's delivery of a purchase: its error and the result.
 */
package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;

public interface PaymentGatewayListener {
    void onDelivered(GPCException exception, GPCPaymentGatewayResult result);
}

/*
 * Two asynchronous calls a payment channel implements, each answering through its listener:
 * getQRPay starts from user, item, quantity string and gateway payload; getWaitingForQRPay takes
 * an order id and an int timeout.
 */
package com.garbelix.sdk.payment.general_iap.service;

import com.garbelix.sdk.payment.listener.PaymentQRPayListener;
import com.garbelix.sdk.payment.listener.PaymentQRWaitingForPayListener;

public interface GPCGeneralPayService {

    void getQRPay(String userId,
                  String itemId,
                  String quantity,
                  String gatewayPayload,
                  PaymentQRPayListener listener);

    void getWaitingForQRPay(
            String iggOrderId,
            int timeout,
            PaymentQRWaitingForPayListener listener
    );

}

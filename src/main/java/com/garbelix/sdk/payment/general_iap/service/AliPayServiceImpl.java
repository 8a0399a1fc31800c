package com.garbelix.sdk.payment.general_iap.service;

import com.garbelix.sdk.payment.listener.PaymentQRPayListener;
import com.garbelix.sdk.payment.listener.PaymentQRWaitingForPayListener;
import com.garbelix.sdk.utils.factory.PaymentFactory;

/**
 * Alipay binding of GPCGeneralPayService. Both calls go straight to the shared payment service,
 * with every argument passed through unchanged.
 */
public class AliPayServiceImpl implements GPCGeneralPayService {

    @Override
    public void getQRPay(
        String userId,
        String itemId,
        String quantity,
        String gatewayPayload,
        PaymentQRPayListener listener
    ) {
        PaymentFactory.getPaymentService().getAlipayQRPay(userId, itemId, quantity, gatewayPayload, listener);

    }

    @Override
    public void getWaitingForQRPay(
        String iggOrderId,
        int timeout,
        PaymentQRWaitingForPayListener listener
    ) {
        PaymentFactory.getPaymentService().getAlipayWaitingForQRPay(iggOrderId, timeout, listener);
    }

}

/*
 * WeChat binding of GPCGeneralPayService, returned by GPCWXPayment.getGeneralPayService. Both
 * methods forward every argument unchanged to the shared payment service's WeChat calls, so
 * results arrive only on the listener the caller passed in; nothing is checked or stored here.
 */
package com.garbelix.sdk.payment.general_iap.service;

import com.garbelix.sdk.payment.listener.PaymentQRPayListener;
import com.garbelix.sdk.payment.listener.PaymentQRWaitingForPayListener;
import com.garbelix.sdk.utils.factory.PaymentFactory;

public class WXPayServiceImpl implements GPCGeneralPayService {

    @Override
    public void getQRPay(
        String userId,
        String itemId,
        String quantity,
        String gatewayPayload,
        PaymentQRPayListener listener
    ) {
        PaymentFactory.getPaymentService().getWeChatQRPay(userId, itemId, quantity, gatewayPayload, listener);
    }

    @Override
    public void getWaitingForQRPay(
        String iggOrderId,
        int timeout,
        PaymentQRWaitingForPayListener listener
    ) {
        PaymentFactory.getPaymentService().getWeChatWaitingForQRPay(iggOrderId, timeout, listener);
    }

}

package com.syvitia.sdk.payment.kit;

/**
 * 通用支付错误码接口
 */
public interface IGGGeneralPaymentErrorCode {

    // Errors For Prepare
    /** 准备支付参数有误 */
    String GENERAL_PAYMENT_ERROR_FOR_PREPARE_PARAMETER_ERROR = "900101";

}

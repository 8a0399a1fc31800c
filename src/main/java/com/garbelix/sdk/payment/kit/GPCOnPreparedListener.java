package com.garbelix.sdk.payment.kit;

import com.garbelix.sdk.error.GPCException;

/**
 * 支付工具包准备回调
 *
 */
public interface GPCOnPreparedListener {
    /**
     * 支付工具包准备完成
     *
     * @param exception 准备完成的过程中是否发生错误
     */
    void onPrepared(GPCException exception);
}

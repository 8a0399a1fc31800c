package com.syvitia.sdk.payment.kit;

import com.syvitia.sdk.error.IGGException;

/**
 * 支付工具包准备回调
 *
 */
public interface IGGOnPreparedListener {
    /**
     * 支付工具包准备完成
     *
     * @param igg_err 准备完成的过程中是否发生错误
     */
    void onPrepared(IGGException igg_err);
}

package com.syvitia.sdk.payment.general_iap.service;

import com.syvitia.sdk.error.IGGException;

/**
 * IGG SDK Payment Purchase Restriction Processor
 *
 * 游戏支付购买限额处理抽象接口
 */
public interface PaymentPurchaseRestrictionProcessor {

    /**
     * 处理当前支付购买限额状态
     *
     * @param listener 限制购买处理完成回调监听器
     */
    void process(PaymentPurchaseRestrictionProcessResultListener listener);

    /**
     * 游戏内购买限额数据限额状态获取结果监听器
     */
    interface PaymentPurchaseRestrictionProcessResultListener {
        /**
         * 游戏内购买限额状态获取
         *
         * @param exception 获取过程中的错误
         * @param state     获取到的限额状态
         */
        void onFinished(IGGException exception, int state);
    }
}

package com.syvitia.sdk.payment.general_iap.service;

import com.syvitia.sdk.error.IGGException;

/**
 * Purchase Restriction Processor
 *
 * 限制购买状态处理抽象接口
 */
public interface PurchaseRestrictionProcessor {

    /**
     * 处理当前支付购买流程中的限制购买状态
     *
     * @param listener 处理结果回调监听器
     */
    void process(PaymentPurchaseRestrictionProcessResultListener listener);

    /**
     * 当前限制购买状态处理监听器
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

package com.garbelix.sdk.payment.bean;

/**
 * The channels of a general payment, by the type name the server knows them as.
 */
public enum GPCPaymentChannel {
    Alipay("alipay"), WeChat("wechat"), Approval("approval"), QuickSDK("quicksdk");

    private final String type;

    GPCPaymentChannel(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}

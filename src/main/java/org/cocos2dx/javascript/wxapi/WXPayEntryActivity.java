package org.cocos2dx.javascript.wxapi;

import com.garbelix.sdk.payment.general.wxpay.GPCWXPayEntryActivityStub;

/**
 * The screen WeChat returns a payment's result to.
 */
public class WXPayEntryActivity extends GPCWXPayEntryActivityStub {
    @Override
    public String appId() {
        return "YOUR_WECHAT_APP_ID";
    }
}

package com.garbelix.sdk.payment.quicksdk;

/**
 * QuickSDK是充值的一个渠道
 * 所有为适配QuickSDK编写代码的类都实现该接口
 */
public interface QuickSDKUsing { }

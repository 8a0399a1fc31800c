/*
 * Loads the purchasable items and user limits for the QuickSDK channel through the loader's shared
 * service, sending the current QuickSDK channel type as the "platform" value of a JSON parameter
 * string.
 */
package com.syvitia.sdk.payment.quicksdk;

import com.syvitia.sdk.payment.flow.composing.BasePaymentCardsLoader;
import com.syvitia.sdk.payment.flow.composing.IGGPaymentCardsLoader;
import com.syvitia.util.LogUtils;
import com.quicksdk.Extend;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过QuickSDK渠道加载充值商品
 *
 */
public class IGGQuickSDKPaymentCardsLoader extends IGGPaymentCardsLoader implements QuickSDKUsing {
    private static final String TAG = "IGGQuickSDKPaymentCards";

    /**
     * 构造器
     *
     * @param iggId 用户游戏ID
     */
    public IGGQuickSDKPaymentCardsLoader(String iggId) {
        // The channel name "quicksdk" is stored by the parent and sent with the load request as
        // channelName.
        super(iggId, "quicksdk");
    }

    @Override
    public void loadItems(BasePaymentCardsLoader.IGGPaymentCardsLoadedListener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("platform", Extend.getInstance().getChannelType());
            String paramsStr = params.toString();
            service.loadItemsAndUserLimit(IGGID, channelName, paramsStr, true, getServiceResultListener(listener));
        } catch (JSONException e) {
            // On a JSON failure the error is only logged and the listener is never called.
            LogUtils.e(TAG, "", e);
        }
    }
}

/*
 * Requests payment items through the inherited service for the QuickSDK channel. loadItems puts
 * QuickSDK's channel type into a JSON object under "platform" and passes its string, with iggId,
 * the inherited channelName and true, to loadItemsAndUserLimit, whose listener wraps the caller's.
 * If building the JSON throws, the error is only logged and the caller's listener is never called.
 */
package com.garbelix.sdk.payment.quicksdk;

import com.garbelix.sdk.payment.flow.composing.BasePaymentCardsLoader;
import com.garbelix.sdk.payment.flow.composing.GPCPaymentCardsLoader;
import com.garbelix.util.LogUtils;
import com.quicksdk.Extend;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCQuickSDKPaymentCardsLoader extends GPCPaymentCardsLoader implements QuickSDKUsing {
    private static final String TAG = "GPCQuickSDKPaymentCardsLoader";

    public GPCQuickSDKPaymentCardsLoader(String iggId) {
        super(iggId, "quicksdk");
    }

    @Override
    public void loadItems(BasePaymentCardsLoader.GPCPaymentCardsLoadedListener listener) {
        JSONObject platformJSON = new JSONObject();
        try {
            platformJSON.put("platform", Extend.getInstance().getChannelType());
            String channelJSON = platformJSON.toString();
            service.loadItemsAndUserLimit(iggId, channelName, channelJSON, true, getServiceResultListener(listener));
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }


    }

}

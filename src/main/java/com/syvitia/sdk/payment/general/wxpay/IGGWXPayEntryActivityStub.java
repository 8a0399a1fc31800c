/*
 * Receives WeChat open SDK callbacks and passes payment results on to the rest of the app.
 * onCreate builds an IWXAPI from the app id that a subclass supplies and hands it the launching
 * intent. onNewIntent hands later intents to that same instance, so onCreate must have run first.
 * For pay responses, onResp copies the response into a bundle and broadcasts it, and the activity
 * closes after each response.
 */
package com.syvitia.sdk.payment.general.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syvitia.sdk.generalpayment.R;
import com.syvitia.util.LogUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调入口
 */
public abstract class IGGWXPayEntryActivityStub extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivityStub";

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iggsdk_a_gp_activity_wxpay_entry_stub);

        wxApi = WXAPIFactory.createWXAPI(this, appId());
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see this delivery instead of
        // the one that first started the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }


    /**
     * The value is used to build the IWXAPI in onCreate.
     */
    public abstract String appId();


    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        LogUtils.i(TAG, "errCode:" + resp.errCode + ",errStr:" + resp.errStr + ",transaction:" + resp.transaction + ",openId:" + resp.openId);

        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            LogUtils.i(TAG, "COMMAND_PAY_BY_WX");

            // The action and the "pay_result" key must match what IGGCashierDeskActivity's
            // receiver filters on and reads.
            Intent intent = new Intent("pay.result.send");
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            intent.putExtra("pay_result", bundle);
            sendBroadcast(intent);
        }

        // Runs for pay and non-pay responses alike, so the activity does not stay open once a
        // response arrives.
        finish();
    }

}

/*
 * Base activity that the WeChat SDK opens with a response; each app subclass supplies its WeChat
 * app id through appId(). Both onCreate and onNewIntent pass the incoming intent to the SDK, which
 * calls onResp. A payment response is copied into a Bundle and broadcast with GPCWXPay's action
 * and extra key. The activity then closes whatever the response type.
 */
package com.garbelix.sdk.payment.general.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.sdk.generalpayment.R;
import com.garbelix.util.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public abstract class GPCWXPayEntryActivityStub extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivityStub";
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gpc_a_gp_activity_wxpay_entry_stub);
        // handleIntent parses the SDK's intent and calls onReq or onResp on this activity.
        wxApi = WXAPIFactory.createWXAPI(this, appId());
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the latest delivery when the activity is
        // reused.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        LogUtils.i(TAG, "errCode:" + resp.errCode +
                ",errStr:" + resp.errStr +
                ",transaction:" + resp.transaction +
                ",openId:" + resp.openId);
        // 5: response type of a WeChat payment
        if (resp.getType() == 5) {
            LogUtils.i(TAG, "COMMAND_PAY_BY_WX");
            Intent intent = new Intent(GPCWXPay.PAY_RESULT_SEND_ACTION);
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            intent.putExtra(GPCWXPay.PAY_RESULT_BUNDLE, bundle);
            // Goes out as an ordinary broadcast, so any receiver registered for "pay.result.send"
            // gets the whole response bundle.
            sendBroadcast(intent);
        }
        // Runs for every response, so the activity never stays open after the SDK has called back.
        finish();
    }

    public abstract String appId();
}

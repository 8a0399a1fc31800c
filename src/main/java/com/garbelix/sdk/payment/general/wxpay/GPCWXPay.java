/*
 * Starts a WeChat payment for a game item and reports every failure before hand-off through the
 * caller's listener. pay() fixes the item's currency to RMB and formats its price, then
 * requestWeChatOrder asks the external payment service for a prepaid order. The asynchronous
 * callback turns the server's JSON into a PayReq and sends it to the WeChat app. Each failure gets
 * an outer code from 120801 to 120805 wrapping an inner code from the constants below. The WeChat
 * app's own result comes back through GPCWXPayEntryActivityStub, which broadcasts it under
 * PAY_RESULT_SEND_ACTION with the bundle in PAY_RESULT_BUNDLE.
 */
package com.garbelix.sdk.payment.general.wxpay;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCCurrency;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCGatewayPayload;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;
import com.garbelix.sdk.payment.external.ExPaymentService;
import com.garbelix.sdk.payment.general_iap.GPCIPay;
import com.garbelix.sdk.payment.general_iap.GPCPayResultListener;
import com.garbelix.sdk.payment.listener.PaymentAdvanceOrderDataListener;
import com.garbelix.sdk.utils.factory.PaymentFactory;
import com.garbelix.util.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class GPCWXPay implements GPCIPay {
    private static final String TAG = "GPCWXPay";
    public static final int WX_UNINSTALL_CODE = 200002;
    public static final int WX_APP_UNSUPPORT_API_CODE = 200003;
    public static final int RESPONSE_DATA_EMPTY_CODE = 200004;
    public static final int RESPONSE_DATA_FORMATE_ERROR_CODE = 200005;

    /**
     * Shares 200005 with RESPONSE_DATA_FORMATE_ERROR_CODE, so only the outer codes 120805 and
     * 120804 tell a server-reported failure from a parse exception.
     */
    public static final int RESPONSE_DATA_ERROR_CODE = 200005;

    /**
     * Replaced on every pay() call, so only the most recent caller's listener receives results;
     * getPayResultListener hands it out.
     */
    private GPCPayResultListener payResultListener;
    private Activity activity;
    private String userId;
    private IWXAPI wxApi;
    private String wxAppId;

    public static final String PAY_RESULT_SEND_ACTION = "pay.result.send";
    public static final String PAY_RESULT_BUNDLE = "pay_result";

    public GPCWXPay(Activity activity, String userId, String wxAppId) {
        this.activity = activity;
        this.userId = userId;
        this.wxAppId = wxAppId;
        // Created without an app id; wxAppId is registered only just before a request is sent.
        wxApi = WXAPIFactory.createWXAPI(activity, null);
    }

    @Override
    public boolean isInstallApp() {
        return wxApi.isWXAppInstalled();

    }

    @Override
    public void pay(GPCGameItem item, GPCPaymentPayload payload, @NonNull GPCPayResultListener payResultListener) {
        this.payResultListener = payResultListener;
        String displayPrice;
        try {
            item.getPurchase().setCurrency(GPCCurrency.Currency.RMB);
            displayPrice = item.getPurchase().getFormattedPrice();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            displayPrice = "Unknown";
        }
        requestWeChatOrder(item.getId() + "", item.getTitle(), displayPrice, "1", payload);
    }

    private void requestWeChatOrder(String productId, String productTitle,
                                    String productPrice, String quantity,
                                    GPCPaymentPayload payload) {
        ExPaymentService exPaymentService = PaymentFactory.getExPaymentService();
        // The caller's payload is wrapped as a NORMAL in-app order for this user with an empty
        // extra field. The listener below runs when the service answers.
        exPaymentService.getWeChatOrder(userId, productId, productTitle, productPrice, quantity,
                GPCGatewayPayload.generateInAppItemPayload(userId, GPCSDKConstant.OrderType.NORMAL, "", payload),
                new PaymentAdvanceOrderDataListener() {

                    @Override
                    public void onPaymentLoadDataFinished(GPCException error, boolean isSuccess, String responseString) {
                        // A transport error is forwarded to the listener as is, with no wrapping
                        // code.
                        if (error.isOccurred()) {
                            LogUtils.d(TAG, "no network");
                            payResultListener.onPayFinish(error, null);
                        } else {
                            try {
                                // An empty or null body yields 120803 wrapping 200004, and no JSON
                                // parsing is attempted.
                                if (responseString == null || responseString.equals("")) {
                                    LogUtils.d(TAG, "服务器请求错误");
                                    GPCException wxError = GPCException.exception(RESPONSE_DATA_EMPTY_CODE + "");
                                    payResultListener.onPayFinish(GPCException.exception("120803","20").underlyingException(wxError), null);
                                } else {
                                    LogUtils.d(TAG, "responseString:" + responseString);
                                    JSONObject jsonObj = new JSONObject(responseString);
                                    // On success all seven fields are required. A missing one
                                    // makes getString throw, which lands in the catch below as
                                    // 120804.
                                    if (isSuccess) {
                                        PayReq payReq = new PayReq();
                                        payReq.appId = jsonObj.getString("appid");
                                        payReq.prepayId = jsonObj.getString("prepayid");
                                        payReq.sign = jsonObj.getString("sign");
                                        payReq.partnerId = jsonObj.getString("partnerid");
                                        payReq.nonceStr = jsonObj.getString("noncestr");
                                        payReq.packageValue = jsonObj.getString("package");
                                        payReq.timeStamp = jsonObj.getString("timestamp");
                                        // This check runs only after the server has issued a
                                        // prepay order. A missing WeChat app yields 120801
                                        // wrapping 200002.
                                        if (!wxApi.isWXAppInstalled()) {
                                            GPCException wxError = GPCException.exception(WX_UNINSTALL_CODE + "");
                                            payResultListener.onPayFinish(GPCException.exception("120801","20").underlyingException(wxError), null);
                                        } else if (wxApi.getWXAppSupportAPI() >= 570425345) {
                                            // lowest WeChat API level that supports payment
                                            wxApi.registerApp(wxAppId);
                                            // sendReq only hands the request to the WeChat app. No
                                            // listener call happens on this path.
                                            wxApi.sendReq(payReq);
                                        } else {
                                            LogUtils.d(TAG, "isWXAppSupportAPI false");
                                            GPCException wxError = GPCException.exception(WX_APP_UNSUPPORT_API_CODE + "");
                                            payResultListener.onPayFinish(GPCException.exception("120802","20").underlyingException(wxError), null);
                                        }
                                    } else {
                                        // When the server reports failure, its "code" field is
                                        // logged. If that field is absent, getString throws and
                                        // the catch reports 120804 instead of 120805.
                                        LogUtils.d(TAG, "返回错误码" + jsonObj.getString("code"));
                                        GPCException wxError = GPCException.exception(RESPONSE_DATA_FORMATE_ERROR_CODE + "");
                                        payResultListener.onPayFinish(GPCException.exception("120805","20").underlyingException(wxError), null);
                                    }
                                }
                            } catch (Exception e) {
                                // Reached by any exception in the block above, including malformed
                                // JSON.
                                GPCException wxError = GPCException.exception(RESPONSE_DATA_ERROR_CODE + "");
                                payResultListener.onPayFinish(GPCException.exception("120804","20").underlyingException(wxError), null);
                                LogUtils.e(TAG, "异常：" + e.getMessage());
                            }
                        }

                    }
                });
    }

    public GPCPayResultListener getPayResultListener() {
        return payResultListener;
    }

    /**
     * Placeholder response that reports type 0 and always fails its argument check.
     */
    public static class WXPayResp extends BaseResp {
        @Override
        public int getType() {
            return 0;
        }

        @Override
        public boolean checkArgs() {
            return false;
        }
    }

}

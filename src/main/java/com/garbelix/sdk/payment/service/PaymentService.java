/*
 * Talks to the payment server by POST. Each public call builds its parameters and posts to a path
 * on the pay host, and post reads the answer's envelope, giving its callback either a transport or
 * server error or the data object. The callbacks then build beans or lists from that data and call
 * the caller's listener. Item loading, gateway delivery and Alipay orders use post's default read
 * timeout; the QR-code calls share one helper per step and differ only by the channel in the path.
 */
package com.garbelix.sdk.payment.service;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseLimitation;
import com.garbelix.sdk.payment.listener.PaymentGatewayListener;
import com.garbelix.sdk.payment.listener.PaymentItemsListener;
import com.garbelix.sdk.payment.listener.PaymentOrdersNoListener;
import com.garbelix.sdk.payment.listener.PaymentQRPayListener;
import com.garbelix.sdk.payment.listener.PaymentQRWaitingForPayListener;
import com.garbelix.sdk.payment.service.bean.GPCQRPayResponse;
import com.garbelix.sdk.payment.service.bean.GPCQRWaitingForPayResult;
import com.garbelix.sdk.service.request.general.LegacyServiceClient;
import com.garbelix.sdk.utils.common.RootNameTable;
import com.garbelix.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The payment server: items, the gateway of store purchases, Alipay orders and QR-code orders.
 * Answers come in the envelope {"error":{"code"},"data"}; a code other than 0 is an error of
 * category "20" with that code, 5000 one that cannot be read.
 */
public class PaymentService {
    private static final String TAG = "PaymentService";

    protected interface DataListener {
        /**
         * @param data the envelope's data; on a server error its error object, else null
         */
        void onData(GPCException exception, JSONObject data);
    }

    /**
     * The host is "pay." before the domain RootNameTable gives, and the path is appended as is,
     * starting with a slash.
     */
    protected static String url(String path) {
        return "https://pay." + RootNameTable.skyunion() + path;
    }

    /**
     * Reads the arguments as key, value pairs: a null value drops its pair and a trailing odd key
     * is ignored, so params("a","1","b",null,"c") gives {a=1}; a repeated key keeps its last
     * value.
     */
    protected static HashMap<String, String> params(String... keysAndValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                params.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return params;
    }

    protected static void post(String path, HashMap<String, String> params, int readTimeout, final DataListener listener) {
        // The connect timeout is fixed at 15 s; readTimeout bounds the wait for the answer.
        new LegacyServiceClient().postRequest(url(path), params, 15 * 1000, readTimeout, null, (exception, status, response) -> {
            // A transport failure is passed on with null data, before any parsing.
            if (exception.isOccurred()) {
                listener.onData(exception, null);
                return;
            }
            JSONObject error;
            JSONObject json;
            // A body that isn't JSON, or that lacks an "error" object, is reported as code 5000 in
            // category "20".
            try {
                json = new JSONObject(response);
                error = json.getJSONObject("error");
            } catch (JSONException e) {
                LogUtils.e(TAG, "bad answer of " + path, e);
                listener.onData(GPCException.exception("5000", "20"), null);
                return;
            }
            // A missing code counts as 5000. Code 0 passes the request's own exception, which
            // reported no error, together with the "data" object, which is null if absent; any
            // other code passes the error object as data.
            int code = error.optInt("code", 5000);
            listener.onData(code == 0 ? exception : GPCException.exception(String.valueOf(code), "20"),
                    code == 0 ? json.optJSONObject("data") : error);
        });
    }

    /**
     * Same as the four-argument post with a 15 s read timeout.
     */
    protected static void post(String path, HashMap<String, String> params, DataListener listener) {
        post(path, params, 15 * 1000, listener);
    }

    /**
     * @param platformJSON the channel's sub-platform, null for none
     * @param withUserLimit whether the answer carries the account's and device's purchase limitation
     */
    public void loadItemsAndUserLimit(String iggId, String channelName, String platformJSON, boolean withUserLimit,
                                      final PaymentItemsListener listener) {
        // A null platformJSON omits "platform"; with_limit is sent as "1" or "0".
        post("/pay/hub/get_user_limit", params("iggid", iggId, "channel", channelName, "platform", platformJSON,
                "with_limit", withUserLimit ? "1" : "0"), (exception, data) -> {
            List<GPCGameItem> items = new ArrayList<>();
            // On error the listener gets an empty list and no limitation.
            if (exception.isOccurred()) {
                listener.onPaymentItemsLoaded(exception, items, GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationNone);
                return;
            }
            JSONArray array = data.optJSONArray("items");
            // A missing "items" array leaves the list empty; each element is built by
            // GPCGameItem.fromJSON.
            for (int i = 0; array != null && i < array.length(); i++) {
                items.add(GPCGameItem.fromJSON(array.optJSONObject(i)));
            }
            // A missing "limitation" reads as 0 before valueOf.
            listener.onPaymentItemsLoaded(exception, items, GPCPaymentPurchaseLimitation.valueOf(data.optInt("limitation")));
        });
    }

    /**
     * Hands a store purchase to the gateway, which delivers its item.
     */
    public void deliverGooglePlayPurchase(String gameId, String iggId, String purchaseJSON, String signature, String payload,
                                          final PaymentGatewayListener listener) {
        // The state is upper-cased to match the enum, e.g. "processing" becomes PROCESSING, and a
        // value outside its four names makes valueOf throw. A missing "iggid" gives null.
        post("/pay/gateway/android/app/notify", params("game_id", gameId, "iggid", iggId, "purchase", purchaseJSON,
                "signature", signature, "payload", payload), (exception, data) -> listener.onDelivered(exception,
                exception.isOccurred() ? null : new GPCPaymentGatewayResult(
                        GPCPaymentDeliveryState.valueOf(data.optString("state").toUpperCase()), data.optString("iggid", null))));
    }

    /**
     * Makes an Alipay order for the order info; the answer gives its number, its signature and the
     * URL the payment is notified to.
     */
    public void getAlipayOrder(String userId, String productId, String subject, String price, String quantity, String orderInfo,
                               String gatewayPayload, final PaymentOrdersNoListener listener) {
        post("/pay/gateway/alipay/app/create", params("u_id", userId, "item_id", productId, "subject", subject, "price", price,
                "quantity", quantity, "order_info", orderInfo, "payload", gatewayPayload), (exception, data) -> {
            // On error all three values are null; on success a missing field becomes an empty
            // string.
            boolean ok = exception.isNone();
            listener.onPaymentOrdersNoLoadFinished(exception, ok ? data.optString("order_no") : null,
                    ok ? data.optString("sign") : null, ok ? data.optString("notify_url") : null);
        });
    }

    public void getAlipayQRPay(String userId, String itemId, String quantity, String gatewayPayload, PaymentQRPayListener listener) {
        qrPay("alipay", userId, itemId, quantity, gatewayPayload, listener);
    }

    public void getWeChatQRPay(String userId, String itemId, String quantity, String gatewayPayload, PaymentQRPayListener listener) {
        qrPay("wechat", userId, itemId, quantity, gatewayPayload, listener);
    }

    private void qrPay(String channel, String userId, String itemId, String quantity, String gatewayPayload,
                       final PaymentQRPayListener listener) {
        // The channel fills the path, e.g. "wechat" posts to /payment/wechat/qrpay; the returned
        // sn is what the wait calls take.
        post("/payment/" + channel + "/qrpay", params("u_id", userId, "item_id", itemId, "quantity", quantity,
                "payload", gatewayPayload), (exception, data) -> {
            if (exception.isOccurred()) {
                listener.onFailed(exception);
            } else {
                listener.onSuccess(new GPCQRPayResponse(data.optString("code_url"), data.optString("sn")));
            }
        });
    }

    /**
     * The server answers when the order is paid or timeout (ms) has passed.
     */
    public void getAlipayWaitingForQRPay(String sn, int timeout, PaymentQRWaitingForPayListener listener) {
        waitForQRPay("alipay", sn, timeout, listener);
    }

    public void getWeChatWaitingForQRPay(String sn, int timeout, PaymentQRWaitingForPayListener listener) {
        waitForQRPay("wechat", sn, timeout, listener);
    }

    private void waitForQRPay(String channel, String sn, int timeout, final PaymentQRWaitingForPayListener listener) {
        // The read timeout is the server's wait plus 5 s, so the answer due when the wait ends can
        // still be read: a timeout of 30000 reads for up to 35000 ms.
        post("/payment/" + channel + "/qrpay/state", params("sn", sn, "timeout", String.valueOf(timeout)), timeout + 5000,
                (exception, data) -> {
                    if (exception.isOccurred()) {
                        listener.onFailed(exception);
                    } else {
                        // A missing "paid" counts as unpaid.
                        listener.onSuccess(new GPCQRWaitingForPayResult(data.optBoolean("paid")));
                    }
                });
    }
}

/*
 * Pays for a game item with the Alipay SDK, either normally or through the pcredit channel. pay
 * and huabeiPay set the item's price currency to RMB and read the formatted price, then call
 * requestOrder. requestOrder builds an unencoded order string whose keys are sorted, and sends it
 * with the item details to PaymentService.getAlipayOrder. When the service replies, it builds the
 * order string again in URL-encoded form, using the returned resultData as out_trade_no and
 * providerOrderId as notify_url, and appends the returned sign. launchPayment then runs
 * PayTask.payV2 in the background and maps the result status to a GPCException on the main thread.
 */
package com.garbelix.sdk.payment.general.alipay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCCurrency;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCGatewayPayload;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;
import com.garbelix.sdk.payment.general_iap.GPCIPay;
import com.garbelix.sdk.payment.general_iap.GPCPayResult;
import com.garbelix.sdk.payment.general_iap.GPCPayResultListener;
import com.garbelix.sdk.payment.listener.PaymentOrdersNoListener;
import com.garbelix.sdk.payment.service.PaymentService;
import com.garbelix.sdk.utils.factory.PaymentFactory;
import com.garbelix.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GPCAliPay implements GPCIPay {
    private static final String TAG = "GPCAliPay";

    /**
     * Goes into app_id in both the unencoded and the encoded order strings.
     */
    private static final String APP_ID = "YOUR_ALIPAY_APP_ID";

    private String userId;

    private Activity activity;

    public GPCAliPay(Activity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public boolean isInstallApp() {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity returns null when no activity handles the alipays URI, so false means no
        // installed app claims that scheme.
        ComponentName componentName = intent.resolveActivity(activity.getPackageManager());
        return componentName != null;
    }

    @Override
    public void pay(GPCGameItem gameItem, GPCPaymentPayload gpcPaymentPayload, GPCPayResultListener listener) {
        // If reading the price throws, "Unknown" stays and is still sent as total_amount.
        String money = "Unknown";

        try {
            // This changes the item's purchase object itself, so the caller's item keeps RMB as
            // its currency afterwards.
            gameItem.getPurchase().setCurrency(GPCCurrency.Currency.RMB);
            money = gameItem.getPurchase().getFormattedPrice();
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
        }

        // Spaces are stripped from the title to form the subject; body and quantity are fixed, and
        // false leaves out the pcredit channel.
        requestOrder(String.valueOf(gameItem.getId()), gameItem.getTitle().replace(" ", ""),
            "goodsbody", money, "1", gpcPaymentPayload, false, listener);
    }

    public void huabeiPay(GPCGameItem gameItem, GPCPaymentPayload gpcPaymentPayload, GPCPayResultListener listener) {
        String money = "Unknown";
        try {
            gameItem.getPurchase().setCurrency(GPCCurrency.Currency.RMB);
            money = gameItem.getPurchase().getFormattedPrice();
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
        }
        // Same as pay except true, which adds specified_channel=pcredit to both order strings.
        requestOrder(String.valueOf(gameItem.getId()), gameItem.getTitle().replace(" ", ""),
            "goodsbody", money, "1", gpcPaymentPayload, true, listener);
    }

    private void requestOrder(final String productId, final String subject, final String body,
                              final String price, final String quantity,
                              final GPCPaymentPayload gpcPaymentPayload,
                              final boolean isHuabei,
                              final GPCPayResultListener listener) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The timestamp is taken once and captured, so the encoded string built after the server
        // replies carries the same timestamp as the string sent to it. SimpleDateFormat uses the
        // device's default time zone.
        final String timestamp = formatter.format(System.currentTimeMillis());

        final String outTradeNo = orderNo();
        final String notifyUrl = notifyUrl();
        final String orderInfo =
            buildOrderInfo(subject, body, price, outTradeNo, notifyUrl, timestamp, isHuabei);

        PaymentService paymentService = PaymentFactory.getPaymentService();
        // The gateway payload is generated for a NORMAL order with an empty third argument.
        paymentService.getAlipayOrder(userId, productId, subject, price, quantity, orderInfo,
                GPCGatewayPayload.generateInAppItemPayload(userId,
                        GPCSDKConstant.OrderType.NORMAL, "", gpcPaymentPayload),
                new PaymentOrdersNoListener() {
                    @Override
                    public void onPaymentOrdersNoLoadFinished(GPCException e, String resultData, String sign,
                                                              String providerOrderId) {
                        if (e.isNone()) {
                            // An empty or null resultData is reported with e, which here is the
                            // none exception, and a null result, so callers must check the result
                            // as well.
                            if (resultData == null || resultData.equals("")) {
                                listener.onPayFinish(e, null);
                                return;
                            }

                            // Encoded example: a subject of "Gem Pack" has already become
                            // "GemPack"; a timestamp containing "12:00:00" becomes "12%3A00%3A00",
                            // and a space becomes "+". The sign is appended as returned, without
                            // encoding.
                            final String payInfo =
                                buildEncodedOrderInfo(subject, body, price, resultData, providerOrderId, timestamp, isHuabei) +
                                    "&sign=" + sign;
                            LogUtils.i(TAG, "payInfo:" + payInfo);

                            launchPayment(activity, payInfo, listener);
                        } else {
                            listener.onPayFinish(e, null);
                        }
                    }
                });
    }

    private void launchPayment(final Activity activity, final String orderInfo, final GPCPayResultListener listener) {
        // payV2 blocks, so it runs in doInBackground; onPostExecute delivers the result on the
        // main thread, where the listener is called.
        new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... objects) {
// 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
// 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);
                LogUtils.i(TAG, "resultInfo:" + result);
                return result;
            }

            @Override
            protected void onPostExecute(Object item) {
                // The cast holds because doInBackground returns the map from payV2.
                Map<String, String> resultInfo = (Map<String, String>) item;
                GPCPayResult result = new GPCPayResult(resultInfo);
                String resultStatus = result.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    listener.onPayFinish(GPCException.noneException(), result);
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    if (TextUtils.equals(resultStatus, "8000")) {
                        GPCException cause = GPCException.exception("8000");
                        listener.onPayFinish(GPCException.exception("120701", "20").
                            underlyingException(cause), result);
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        GPCException cause = GPCException.exception("6001");
                        listener.onPayFinish(GPCException.exception("120706", "20").
                            underlyingException(cause), result);
                    } else {
                        GPCException cause = GPCException.exception("-1");
                        listener.onPayFinish(GPCException.exception("120702", "20").
                            underlyingException(cause), result);
                    }
                }
            }
        }.execute((Void) null);
    }

/**
 * create the order info. 创建订单信息
 *
 */
    private String buildOrderInfo(String subject, String body, String price, String orderNo,
                                  String notifyUrl, String timestamp, boolean isHuabei) {
        // Raw values are kept here; this is the string sent to the payment service.
        Map<String, String> params =
            buildOrderParams(APP_ID, subject, body, price, orderNo, notifyUrl, timestamp, isHuabei);
        return buildQueryString(params, false);
    }

    private String buildEncodedOrderInfo(String subject, String body, String price, String orderNo,
                                         String notifyUrl, String timestamp, boolean isHuabei) {
        // This encoded form is the one handed to PayTask.
        Map<String, String> params =
            buildOrderParams(APP_ID, subject, body, price, orderNo, notifyUrl, timestamp, isHuabei);
        return buildQueryString(params, true);
    }

    /**
     * 构建订单参数
     */
    private Map<String, String> buildOrderParams(String appId, String subject, String body, String price,
                                                 String orderNo, String notifyUrl, String timestamp, boolean isHuabei) {
        Map<String, String> keyValues = new HashMap<String, String>();

        keyValues.put("app_id", appId);
        // The fields go into the JSON text by plain concatenation with no escaping; the timeout is
        // 30m and the product code is always QUICK_MSECURITY_PAY.
        String bizContent = "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\"" +
            price + "\",\"subject\":\"" + subject + "\",\"body\":\"" + body + "\",\"out_trade_no\":\"" + orderNo +
            "\"}";
        keyValues.put("biz_content", bizContent);

        keyValues.put("charset", "utf-8");

        keyValues.put("method", "alipay.trade.app.pay");

        keyValues.put("timestamp", timestamp);

        keyValues.put("version", "1.0");

        keyValues.put("sign_type", "RSA");

        // Without isHuabei there are eight keys; with it there are nine.
        if (isHuabei) {
            keyValues.put("specified_channel", "pcredit");
        }

        keyValues.put("notify_url", notifyUrl);

        return keyValues;
    }

    /**
     * Joins key=value pairs in sorted key order with "&" between them, for example
     * app_id=…&biz_content=…&charset=…; it needs a non-empty map, which buildOrderParams always
     * supplies.
     */
    private String buildQueryString(Map<String, String> keyValues, boolean encode) {
        List<String> keys = new ArrayList<>(keyValues.keySet());

        Collections.sort(keys);

        StringBuilder authInfo = new StringBuilder();

        // The loop stops one key early, so no trailing "&" is produced.
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            authInfo.append(toKeyValue(key, keyValues.get(key), encode)).append("&");
        }

        String lastKey = keys.get(keys.size() - 1);

        authInfo.append(toKeyValue(lastKey, keyValues.get(lastKey), encode));

        return authInfo.toString();
    }

    private String toKeyValue(String key, String value, boolean encode) {
        StringBuilder sb = new StringBuilder();

        sb.append(key).append("=");

        if (encode) {
            try {
                // URLEncoder applies form encoding, so spaces become "+" and characters such as
                // ":" or "{" become percent escapes.
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always available on Java, so this raw fallback only matters in theory.
                sb.append(value);
            }
        } else {
            sb.append(value);
        }

        return sb.toString();
    }

    private String notifyUrl() {
        // A fixed value; it reaches only the unencoded string, because the encoded one uses
        // providerOrderId instead.
        return "[NOTIFYURL]";
    }

    private String orderNo() {
        // A fixed value; the encoded string replaces it with the resultData returned by the
        // service.
        return "[ORDERNO]";
    }
}

// Stand-in for the Alipay SDK's PayTask: the payer cancels (6001) unless a test sets paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Only tests set this. */
    public static boolean paid;

    public PayTask(Activity activity) {
    }

    /** Runs off the main thread; answers as the Alipay app would for the signed order string. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        boolean signed = orderInfo != null && orderInfo.contains("&sign=");
        result.put("resultStatus", !signed ? "4000" : paid ? "9000" : "6001");
        result.put("result", paid && signed ? "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}" : "");
        result.put("memo", !signed ? "order info error" : paid ? "" : "user canceled");
        return result;
    }
}

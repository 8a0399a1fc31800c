/*
 * Parses a pay channel's result into status, result and memo. The input is either one string of
 * semicolon-separated key={value} parts or a map of those keys; a null or empty input leaves all
 * three null.
 */
package com.garbelix.sdk.payment.general_iap;

import android.text.TextUtils;

import java.util.Map;

public class GPCPayResult {

    private String resultStatus;

    private String result;

    private String memo;

    public GPCPayResult(String rawResult) {

        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // E.g. "resultStatus={A};memo={B}" splits into two parts, each matched by its key prefix.
        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = extractValue(resultParam, "resultStatus");
            }
            // The "=" keeps the resultStatus part from also matching as result.
            if (resultParam.startsWith("result=")) {
                result = extractValue(resultParam, "result");
            }
            if (resultParam.startsWith("memo")) {
                memo = extractValue(resultParam, "memo");
            }
        }
    }

    public GPCPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }

        // Keys other than the three are ignored.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo
                + "};result={" + result + "}";
    }

    /**
     * Takes the text after "key={" up to the last "}": for "memo={B}" the prefix is 6 long and the
     * result is "B".
     */
    private String extractValue(String content, String key) {
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(),
                content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }

}

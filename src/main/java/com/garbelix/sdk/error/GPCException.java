package com.garbelix.sdk.error;

import com.garbelix.util.LogUtils;

import java.util.Map;

/**
 * An SDK error: a numeric code, a category ("10" business, "20" remote data, "32" network) and
 * the error beneath it, if any. noneException() stands for "no error".
 */
public class GPCException {

    private static final String TAG = "GPCException";

    private final boolean occurred;
    private final String code;
    private final String category;
    private final String message;
    private GPCException underlying;

    private GPCException(boolean occurred, String code, String category, String message) {
        this.occurred = occurred;
        this.code = code;
        this.category = category;
        this.message = message;
    }

    public static GPCException noneException() {
        return new GPCException(false, "0", null, null);
    }

    public static GPCException exception(String code) {
        return new GPCException(true, code, null, null);
    }

    public static GPCException exception(String code, String category) {
        return new GPCException(true, code, category, null);
    }

    public static GPCException exception(String code, String category, String message, GPCException underlying) {
        return new GPCException(true, code, category, message).underlyingException(underlying);
    }

    /**
     * Maps the code of a service error through one of GPCErrorCodeMaps; a code the map lacks gives
     * defaultCode. The service error stays as the underlying one.
     */
    public static GPCException createException(GPCException err, Map<String, String> codeMap, String defaultCode) {
        String code = codeMap.get(err.getCode());
        return exception(code != null ? code : defaultCode, "20").underlyingException(err);
    }

    public GPCException underlyingException(GPCException underlying) {
        this.underlying = underlying;
        return this;
    }

    public GPCException getUnderlyingException() {
        return underlying;
    }

    public boolean isOccurred() {
        return occurred;
    }

    public boolean isNone() {
        return !occurred;
    }

    public String getCode() {
        return code;
    }

    public int getCodeInteger() {
        return Integer.parseInt(code);
    }

    /**
     * Logs the chain of codes, e.g. "20-110202 > 4000 > 404".
     */
    public void printReadableUniqueCode() {
        LogUtils.i(TAG, toString());
    }

    @Override
    public String toString() {
        String text = (category != null ? category + "-" : "") + code + (message != null ? " (" + message + ")" : "");
        return underlying != null ? text + " > " + underlying : text;
    }
}

/*
 * Holds one lookup table per account request, each built by the same helper from a four-digit
 * request prefix. All six tables share the same five service codes and differ only in prefix.
 */
package com.garbelix.sdk.error;

import java.util.HashMap;
import java.util.Map;

/**
 * Per request, the SDK code for each service error code (see GPCException.createException):
 * network failures (3000, 4000) end in 02, bad or failed answers (5000, 5001, 6000) in 03.
 */
public class GPCErrorCodeMaps {

    public static final Map<String, String> GUEST_LOGIN_CODE_MAP = map("1102");
    public static final Map<String, String> THIRD_PARTY_ACCOUNT_LOGIN_CODE_MAP = map("1104");
    public static final Map<String, String> CHECK_THIRDPARTY_ACCOUNT_BIND_STATE_CODE_MAP = map("1105");
    public static final Map<String, String> CHECK_DEVICE_BIND_STATE_CODE_MAP = map("1106");
    public static final Map<String, String> CREATE_AND_LOGIN_WITH_DEVICE_CODE_MAP = map("1109");
    public static final Map<String, String> CREATE_AND_LOGIN_WITH_THIRDPARTY_CODE_MAP = map("1112");

    /**
     * Appends a two-digit suffix to the prefix. For example, map("1104") sends "4000" to "110402"
     * and "6000" to "110403"; a code outside the five keys gets null from the table.
     */
    private static Map<String, String> map(String prefix) {
        Map<String, String> map = new HashMap<>();
        map.put("3000", prefix + "02");
        map.put("4000", prefix + "02");
        map.put("5000", prefix + "03");
        map.put("5001", prefix + "03");
        map.put("6000", prefix + "03");
        return map;
    }
}

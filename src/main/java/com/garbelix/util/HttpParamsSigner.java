package com.garbelix.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request parameters: the MD5 of "key=value" pairs joined by "&", keys in ascending order.
 */
public class HttpParamsSigner {

    public String signByOrderAsc(Map<String, String> params) {
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (data.length() > 0) {
                data.append('&');
            }
            data.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return new MD5().getMD5ofStr(data.toString());
    }
}

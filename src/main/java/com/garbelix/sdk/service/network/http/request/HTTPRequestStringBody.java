package com.garbelix.sdk.service.network.http.request;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A text body: a form (url-encoded from a map; null values are left out) or a given string.
 */
public class HTTPRequestStringBody extends HTTPRequestBody {
    private final String text;

    public HTTPRequestStringBody(Map<String, String> params) {
        this(encode(params));
        setContentType("application/x-www-form-urlencoded; charset=utf-8");
    }

    public HTTPRequestStringBody(String text) {
        this.text = text;
    }

    /** "k1=v1&k2=v2" for the map's non-null values; "" for none. */
    public static String encode(Map<String, String> params) {
        StringBuilder encoded = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() == null) {
                    continue;
                }
                encoded.append(encoded.length() > 0 ? "&" : "")
                        .append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
            }
        }
        return encoded.toString();
    }

    @Override
    public byte[] toBytes() {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }
}

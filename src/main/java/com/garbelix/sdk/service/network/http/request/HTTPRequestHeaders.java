/*
 * Collects request headers by name in insertion order. Setting a name again replaces its value but
 * keeps its first position, and names are case-sensitive.
 */
package com.garbelix.sdk.service.network.http.request;

import java.util.LinkedHashMap;
import java.util.Map;

public class HTTPRequestHeaders {
    private final Map<String, String> headers = new LinkedHashMap<>();

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addHeaders(Map<String, String> more) {
        if (more != null) {
            headers.putAll(more);
        }
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}

/*
 * A request's header map, owned by this object: setHeaders copies its argument and turns null into
 * an empty map, while getHeaders hands out the live map.
 */
package com.garbelix.operations.migrate.service.network.http.request;

import java.util.HashMap;
import java.util.Map;

public class HTTPRequestHeaders {
    private Map<String, String> headers = new HashMap<>();

    public void addHeaders(Map<String, String> more) {
        if (more != null) {
            // putAll replaces values of names already present; null adds nothing.
            headers.putAll(more);
        }
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
    }
}

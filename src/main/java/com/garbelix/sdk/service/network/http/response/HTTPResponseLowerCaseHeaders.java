/*
 * Flattens a multi-valued header map into a map of each header's first value under a lowercase
 * name, so lookups ignore case.
 */
package com.garbelix.sdk.service.network.http.response;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An answer's headers looked up by name in any case.
 */
public class HTTPResponseLowerCaseHeaders {
    private final Map<String, String> headers = new HashMap<>();

    public HTTPResponseLowerCaseHeaders(Map<String, List<String>> original) {
        if (original != null) {
            for (Map.Entry<String, List<String>> header : original.entrySet()) {
                // Null names and names with an empty value list are skipped. If two names differ
                // only in case, the one iterated last wins.
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey().toLowerCase(Locale.US), header.getValue().get(0));
                }
            }
        }
    }

    /**
     * The header's (first) value, or null.
     */
    public String getHeaderWithLowerCaseKey(String name) {
        return headers.get(name.toLowerCase(Locale.US));
    }
}

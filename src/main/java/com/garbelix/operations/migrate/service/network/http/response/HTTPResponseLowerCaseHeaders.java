/*
 * setOriginalHeaders stores the raw map, and parseHeaderFileds must run after it to rebuild the
 * lower-case map from that raw map; until then the lower-case map is empty.
 */
package com.garbelix.operations.migrate.service.network.http.response;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An answer's headers, looked up by name in any case.
 */
public class HTTPResponseLowerCaseHeaders {
    private Map<String, List<String>> originalHeaders;
    private final Map<String, String> headers = new HashMap<>();

    public void setOriginalHeaders(Map<String, List<String>> originalHeaders) {
        this.originalHeaders = originalHeaders;
    }

    public void parseHeaderFileds() {
        headers.clear();
        if (originalHeaders != null) {
            for (Map.Entry<String, List<String>> header : originalHeaders.entrySet()) {
                // A null key, as HttpURLConnection uses for the status line, is skipped, as is an
                // empty value list; only each header's first value is kept.
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    // Locale.US avoids locale-specific case rules; example: "Content-Type" with
                    // ["text/html"] becomes "content-type" with "text/html".
                    headers.put(header.getKey().toLowerCase(Locale.US), header.getValue().get(0));
                }
            }
        }
    }
}

/*
 * Holds a finished answer's status code, header map and optional body. It counts as a success only
 * for a status from 200 to 299, so 204 is a success and 304 is not.
 */
package com.garbelix.sdk.service.network.http.response;

import java.util.List;
import java.util.Map;

public class HTTPResponse {
    private final int code;
    private final Map<String, List<String>> headers;
    private final HTTPResponseBody body;

    public HTTPResponse(int code, Map<String, List<String>> headers, HTTPResponseBody body) {
        this.code = code;
        this.headers = headers;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    /**
     * null when the answer has no body.
     */
    public HTTPResponseBody getBody() {
        return body;
    }

    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }
}

/*
 * One HTTP answer: its status code, headers keyed in lower case, and a body read as text.
 */
package com.garbelix.operations.migrate.service.network.http.response;

public class HTTPResponse {
    private int code;
    private final HTTPResponseLowerCaseHeaders headers = new HTTPResponseLowerCaseHeaders();
    private HTTPResponseBody body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public HTTPResponseLowerCaseHeaders getHeaders() {
        return headers;
    }

    /**
     * null when the answer has no body.
     */
    public HTTPResponseBody getBody() {
        return body;
    }

    public void setBody(HTTPResponseBody body) {
        this.body = body;
    }

    public boolean isSuccess() {
        // Only 2xx counts as success; 304 and 404 do not, nor does the default code 0 of a
        // response whose code was never set.
        return code >= 200 && code < 300;
    }
}

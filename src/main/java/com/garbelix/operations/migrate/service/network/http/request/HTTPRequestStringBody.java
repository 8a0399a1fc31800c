/*
 * Sends a parameter map as a form body, encoded by the same query method the URL builder uses.
 */
package com.garbelix.operations.migrate.service.network.http.request;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Parameters as a url-encoded form.
 */
public class HTTPRequestStringBody extends HTTPRequestBody {
    private final Map<String, String> params;

    public HTTPRequestStringBody(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public String contentType() {
        return "application/x-www-form-urlencoded; charset=utf-8";
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // A null map writes zero bytes; {a="b c"} writes "a=b+c". The map is read at write time,
        // so later changes to it show up in the body.
        out.write(HTTPRequest.query(params).getBytes(StandardCharsets.UTF_8));
    }
}

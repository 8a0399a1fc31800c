package com.garbelix.operations.migrate.service.network.http.response;

import java.nio.charset.StandardCharsets;

/**
 * A body read into memory.
 */
public class HTTPResponseStringBody extends HTTPResponseBody {
    private byte[] bodyBytes;
    private String string = "";

    public void setBodyBytes(byte[] bodyBytes) {
        this.bodyBytes = bodyBytes;
    }

    public void parseString() {
        string = bodyBytes == null ? "" : new String(bodyBytes, StandardCharsets.UTF_8);
    }

    @Override
    public String getString() {
        return string;
    }
}

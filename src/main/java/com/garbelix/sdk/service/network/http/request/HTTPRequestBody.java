package com.garbelix.sdk.service.network.http.request;

import java.io.IOException;

/**
 * A request body: its bytes and its content type.
 */
public abstract class HTTPRequestBody {
    private String contentType;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public abstract byte[] toBytes() throws IOException;
}

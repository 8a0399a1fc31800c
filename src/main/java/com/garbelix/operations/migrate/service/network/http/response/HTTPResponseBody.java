/*
 * An answer's body with its Content-Type; subclasses decide how getString turns the bytes into
 * text.
 */
package com.garbelix.operations.migrate.service.network.http.response;

public abstract class HTTPResponseBody {
    private String contentType;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public abstract String getString() throws Exception;
}

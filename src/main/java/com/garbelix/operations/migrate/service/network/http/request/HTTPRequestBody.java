/*
 * A request body: its Content-Type header value and how its bytes are written.
 */
package com.garbelix.operations.migrate.service.network.http.request;

import java.io.IOException;
import java.io.OutputStream;

public abstract class HTTPRequestBody {
    public abstract String contentType();

    public abstract void writeTo(OutputStream out) throws IOException;
}

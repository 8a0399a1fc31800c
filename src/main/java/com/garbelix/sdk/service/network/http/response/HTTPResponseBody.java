/*
 * Gives an answer body either from bytes held in memory or from a live stream tied to its
 * connection. Which constructor was used decides how reading and closing behave.
 */
package com.garbelix.sdk.service.network.http.response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * An answer's body: read into memory, or (for a file download) an open stream whose
 * closeStream() also releases the connection.
 */
public class HTTPResponseBody {
    private final String contentType;
    private final byte[] bytes;
    private final InputStream stream;
    private final HttpURLConnection connection;

    public HTTPResponseBody(String contentType, byte[] bytes) {
        this.contentType = contentType;
        this.bytes = bytes;
        this.stream = null;
        this.connection = null;
    }

    public HTTPResponseBody(String contentType, InputStream stream, HttpURLConnection connection) {
        this.contentType = contentType;
        this.bytes = null;
        this.stream = stream;
        this.connection = connection;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Decodes as UTF-8 whatever the content type says, and gives "" for a streamed body, whose
     * bytes are null.
     */
    public String getString() {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    public InputStream byteStream() {
        // An in-memory body gets a fresh stream on each call and can be reread. A streamed body
        // returns the same stream every time, so it can be read only once.
        return stream != null ? stream : new ByteArrayInputStream(bytes);
    }

    public void closeStream() throws IOException {
        if (stream != null) {
            // The finally block still disconnects when closing the stream throws.
            try {
                stream.close();
            } finally {
                connection.disconnect();
            }
        }
    }
}

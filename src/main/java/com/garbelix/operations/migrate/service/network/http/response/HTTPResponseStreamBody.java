package com.garbelix.operations.migrate.service.network.http.response;

import com.garbelix.operations.migrate.service.network.http.HTTPConnection;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A body left open on its connection; reading it closes both.
 */
public class HTTPResponseStreamBody extends HTTPResponseBody {
    private final InputStream stream;
    private final HTTPConnection connection;

    public HTTPResponseStreamBody(InputStream stream, HTTPConnection connection) {
        this.stream = stream;
        this.connection = connection;
    }

    @Override
    public String getString() throws Exception {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}

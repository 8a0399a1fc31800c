/*
 * Wraps a file as a request body whose bytes are read from disk in full each time toBytes is
 * called.
 */
package com.garbelix.sdk.service.network.http.request;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class HTTPRequestFileBody extends HTTPRequestBody {
    private final File file;

    public HTTPRequestFileBody(File file) {
        this.file = file;
    }

    @Override
    public byte[] toBytes() throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}

/*
 * Builds a multipart body from two index-aligned lists, one of parts and one of their header
 * lines, filled through Build. Each toBytes call serializes the body afresh by asking every part
 * for its own bytes.
 */
package com.garbelix.sdk.service.network.http.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart body: each part with its own header lines, between boundary lines.
 */
public class HTTPRequestMultipartBody extends HTTPRequestBody {
    private final List<HTTPRequestBody> parts;
    private final List<List<String>> partHeaders;
    private final byte[] boundary;

    /**
     * Keeps the builder's own lists, so parts appended to the builder after build() also show up
     * in this body.
     */
    private HTTPRequestMultipartBody(Build build) {
        parts = build.parts;
        partHeaders = build.partHeaders;
        boundary = build.boundary;
    }

    @Override
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With boundary "xyz", one header "H: v" and part bytes "hi", the output is "--xyz\r\nH:
        // v\r\n\r\nhi\r\n--xyz--\r\n". With no parts, only the closing line is written.
        for (int i = 0; i < parts.size(); i++) {
            line(out, "--", new String(boundary, StandardCharsets.UTF_8));
            for (String header : partHeaders.get(i)) {
                line(out, header, "");
            }
            // The blank line separates a part's header lines from its bytes.
            line(out, "", "");
            out.write(parts.get(i).toBytes());
            line(out, "", "");
        }
        line(out, "--" + new String(boundary, StandardCharsets.UTF_8), "--");
        return out.toByteArray();
    }

    private static void line(ByteArrayOutputStream out, String head, String tail) throws IOException {
        out.write((head + tail + "\r\n").getBytes(StandardCharsets.UTF_8));
    }

    public static class Build {
        private final List<HTTPRequestBody> parts = new ArrayList<>();
        private final List<List<String>> partHeaders = new ArrayList<>();
        private byte[] boundary;

        /**
         * The headers argument must be a non-null list, though it may be empty, because toBytes
         * iterates it for this part.
         */
        public Build appendBody(HTTPRequestBody body, List<String> headers) {
            parts.add(body);
            partHeaders.add(headers);
            return this;
        }

        /**
         * The boundary must be set before toBytes runs, since toBytes builds a String from it for
         * every part and for the closing line.
         */
        public Build boundary(byte[] boundary) {
            this.boundary = boundary;
            return this;
        }

        public HTTPRequestMultipartBody build() {
            return new HTTPRequestMultipartBody(this);
        }
    }
}

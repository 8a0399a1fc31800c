package com.garbelix.operations.service.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Plain calls to the modules' own hosts, made on the calling thread. cancel() drops the call in
 * progress.
 */
public class HTTPRequest {

    /**
     * A file of a multipart form.
     */
    public static class Part {
        final String fileName;
        final String type;
        final byte[] bytes;

        public Part(String fileName, String type, byte[] bytes) {
            this.fileName = fileName;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private volatile HttpURLConnection connection;

    public void get(String url, Map<String, String> params, Map<String, String> headers, HTTPResponseListener listener) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.append(query.length() == 0 ? (url.contains("?") ? "&" : "?") : "&")
                    .append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        String body;
        try {
            body = send(open(url + query, "GET", headers), null, null, listener);
        } catch (Exception e) {
            listener.onFailure(e);
            return;
        }
        listener.onResponse(body);
    }

    /**
     * POSTs fields and files as multipart/form-data.
     */
    public void upload(String url, Map<String, String> fields, Map<String, Part> files, HTTPResponseListener listener) {
        String boundary = UUID.randomUUID().toString();
        String answer;
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
                        + field.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            for (Map.Entry<String, Part> file : files.entrySet()) {
                Part part = file.getValue();
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
                        + part.fileName + "\"\r\nContent-Type: " + part.type + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                body.write(part.bytes);
                body.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            answer = send(open(url, "POST", null), "multipart/form-data; boundary=" + boundary, body.toByteArray(), listener);
        } catch (Exception e) {
            listener.onFailure(e);
            return;
        }
        listener.onResponse(answer);
    }

    public void cancel() {
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }

    private HttpURLConnection open(String url, String method, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return this.connection = connection;
    }

    private String send(HttpURLConnection connection, String type, byte[] body, HTTPResponseListener listener) throws IOException {
        try {
            if (body != null) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                connection.setRequestProperty("Content-Type", type);
                try (OutputStream out = connection.getOutputStream()) {
                    for (int off = 0; off < body.length; off += 8192) {
                        out.write(body, off, Math.min(8192, body.length - off));
                        listener.onProgress(Math.min(body.length, off + 8192) / (float) body.length);
                    }
                }
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + connection.getURL());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

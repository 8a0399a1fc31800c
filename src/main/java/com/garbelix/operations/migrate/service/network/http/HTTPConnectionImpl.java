/*
 * Keeps one HttpURLConnection per instance, made by openConnection from the request's URL; every
 * other method forwards to it, so each throws NullPointerException if openConnection has not run.
 * Settings and headers must be set before a send method, because HttpURLConnection fixes them once
 * it connects; the response getters connect if nothing has yet.
 */
package com.garbelix.operations.migrate.service.network.http;

import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * HTTPConnection over java.net.HttpURLConnection. PATCH, which it lacks, goes as a POST with
 * X-HTTP-Method-Override.
 */
public class HTTPConnectionImpl implements HTTPConnection {
    private HttpURLConnection connection;

    @Override
    public void openConnection(HTTPRequest request) throws IOException {
        // A request whose URL failed to parse has a null URL and throws NullPointerException here;
        // a URL that is not http or https fails the cast.
        connection = (HttpURLConnection) request.getUrl().openConnection();
    }

    @Override
    public void setConnectTimeout(int timeout) {
        connection.setConnectTimeout(timeout);
    }

    @Override
    public void setReadTimeout(int timeout) {
        connection.setReadTimeout(timeout);
    }

    @Override
    public void setUseCaches(boolean useCaches) {
        connection.setUseCaches(useCaches);
    }

    @Override
    public void setDoOutput(boolean doOutput) {
        connection.setDoOutput(doOutput);
    }

    @Override
    public void setDoInput(boolean doInput) {
        connection.setDoInput(doInput);
    }

    @Override
    public void headers(Map<String, String> headers) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // setRequestProperty replaces an earlier value of the same name, so headers from a
            // later call win over those set before.
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
    }

    @Override
    public boolean isConnected() {
        // True once openConnection has run, without any network I/O; it does not mean a socket is
        // open.
        return connection != null;
    }

    @Override
    public void list(HTTPRequest request) throws IOException {
        send("GET", request);
    }

    @Override
    public void create(HTTPRequest request) throws IOException {
        send("POST", request);
    }

    @Override
    public void update(HTTPRequest request) throws IOException {
        send("PUT", request);
    }

    @Override
    public void patch(HTTPRequest request) throws IOException {
        // Must precede send, because writing the body connects, after which request properties can
        // no longer be set.
        connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
        send("POST", request);
    }

    /**
     * A GET carries its body only when the request enables output.
     */
    private void send(String method, HTTPRequest request) throws IOException {
        connection.setRequestMethod(method);
        // Examples: a POST with a body writes it; a GET with a body writes it only when
        // enableDoOutput is set; without a body nothing is written and the request goes out when a
        // response getter is first called.
        if (request.getBody() != null && (!"GET".equals(method) || request.enableDoOutput())) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", request.getBody().contentType());
            // try-with-resources closes the stream after writing, which ends the body.
            try (OutputStream out = connection.getOutputStream()) {
                request.getBody().writeTo(out);
            }
        }
    }

    @Override
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return connection.getHeaderFields();
    }

    @Override
    public InputStream getErrorStream() {
        // null when the server sent no error body or the request succeeded.
        return connection.getErrorStream();
    }

    @Override
    public String getContentType() {
        return connection.getContentType();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public void disconnect() {
        connection.disconnect();
    }
}

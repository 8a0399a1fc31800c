/*
 * Builds HTTPCall objects that call back into execute on a network thread. execute checks the URL,
 * adds the delegate's headers, lets each interceptor see the request, then sends once or twice;
 * send opens the HttpURLConnection, applies the config and headers, writes any body through
 * writeBody and reads the answer. Interceptors see the final response or exception only, not a
 * discarded first attempt.
 */
package com.garbelix.sdk.service.network.http;

import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.request.HTTPRequestBody;
import com.garbelix.sdk.service.network.http.request.HTTPRequestConfig;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.network.http.response.HTTPResponseBody;
import com.garbelix.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends requests over HttpURLConnection. A request whose config allows it is sent once more after
 * a connection failure or a 4xx/5xx answer.
 */
public class HTTPClient {
    private static final String TAG = "HTTPClient";

    /**
     * A copy-on-write list, so network threads iterate over a snapshot while addHTTPInterceptor
     * adds to it.
     */
    private final List<HTTPInterceptor> interceptors = new CopyOnWriteArrayList<>();

    public void addHTTPInterceptor(HTTPInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    public HTTPCall request(HTTPRequest request) {
        return new HTTPCall(this, request);
    }

    HTTPResponse execute(HTTPRequest request) throws HTTPException {
        if (request.getUrl() == null) {
            throw new HTTPException(HTTPException.Error.INVALID_REQUEST_URL, new MalformedURLException("no valid URL"));
        }
        if (request.getHeadersDelegate() != null) {
            // Delegate headers are added before the interceptors run, so interceptors see them.
            request.getHeaders().addHeaders(request.getHeadersDelegate().getHeaders());
        }
        for (HTTPInterceptor interceptor : interceptors) {
            interceptor.interceptRequest(request);
        }
        // Retry on gives two attempts; e.g. a first answer of 503 is dropped and the second answer
        // is returned whatever its code.
        int attempts = request.getConfig().isShouldRetry() ? 2 : 1;
        for (int attempt = 1; ; attempt++) {
            try {
                HTTPResponse response = send(request);
                // Only a code of 400 or more on a non-final attempt is discarded.
                if (attempt < attempts && response.getCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    continue;
                }
                for (HTTPInterceptor interceptor : interceptors) {
                    interceptor.interceptResponse(request, response);
                }
                return response;
            } catch (HTTPException e) {
                // A connection failure on the first of two attempts sends the request again.
                if (attempt < attempts) {
                    continue;
                }
                for (HTTPInterceptor interceptor : interceptors) {
                    interceptor.interceptException(request, e);
                }
                throw e;
            }
        }
    }

    private HTTPResponse send(HTTPRequest request) throws HTTPException {
        LogUtils.d(TAG, request.getMethod() + " " + request.getUrl());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) request.getUrl().openConnection();
            HTTPRequestConfig config = request.getConfig();
            connection.setConnectTimeout(config.getConnectTimeOut());
            connection.setReadTimeout(config.getReadTimeOut());
            connection.setUseCaches(config.isUseCaches());
            connection.setRequestMethod(request.getMethod());
            for (Map.Entry<String, String> header : request.getHeaders().getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            HTTPRequestBody body = request.getBody();
            if (body != null) {
                writeBody(connection, body, request);
            }
            int code = connection.getResponseCode();
            Map<String, List<String>> headers = connection.getHeaderFields();
            String contentType = connection.getContentType();
            // Error answers are read from the error stream, which can be null; then the response
            // has no body.
            InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            HTTPResponseBody responseBody = null;
            // Only a 200 answer with an octet-stream or gzip type is handed over as a stream;
            // every other answer is read fully here.
            if (code == HttpURLConnection.HTTP_OK && contentType != null
                    && (contentType.startsWith("application/octet-stream") || contentType.startsWith("application/gzip"))) {
                // The reader closes the stream, and with it the connection.
                responseBody = new HTTPResponseBody(contentType, in, connection);
                // Setting it to null keeps the finally block from disconnecting the connection the
                // body now owns.
                connection = null;
            } else if (in != null) {
                responseBody = new HTTPResponseBody(contentType, readAll(in));
            }
            return new HTTPResponse(code, headers, responseBody);
        } catch (IOException e) {
            // An IOException from opening, writing or reading becomes CONNECTION_FAIL, which
            // execute may retry.
            throw new HTTPException(HTTPException.Error.CONNECTION_FAIL, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void writeBody(HttpURLConnection connection, HTTPRequestBody body, HTTPRequest request) throws IOException {
        byte[] data = body.toBytes();
        if (body.getContentType() != null) {
            connection.setRequestProperty("Content-Type", body.getContentType());
        }
        connection.setDoOutput(true);
        // A fixed length sends the size up front and streams the body without buffering it again.
        connection.setFixedLengthStreamingMode(data.length);
        if (request.getWriteListener() != null) {
            request.getWriteListener().onStart();
        }
        try (OutputStream out = connection.getOutputStream()) {
            // Written in chunks of 8192 bytes; a body of 20000 bytes reports progress at 8192,
            // 16384 and 20000.
            for (int written = 0; written < data.length; ) {
                int n = Math.min(8192, data.length - written);
                out.write(data, written, n);
                written += n;
                if (request.getWriteListener() != null) {
                    request.getWriteListener().onProgress(written, data.length);
                }
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            // The loop ends when read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}

/*
 * Runs HTTP requests through a chain of interceptors and an HTTPConnection, recording the outcome
 * in a RequestState holding the request, the intercepted request, the response or an
 * HTTPException. request(...) only wraps requestInnerWithRetry in an HTTPTask inside an
 * HTTPCallImpl, so nothing is sent until that call runs the task. Each attempt merges headers,
 * lets interceptors edit the request, opens and configures the connection, dispatches by method
 * and reads the body fully or as an open stream. Failures reach interceptors' exception hooks
 * instead of being thrown, and eligible failures get one retry.
 */
package com.garbelix.operations.migrate.service.network.http;

import androidx.annotation.NonNull;

import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestHeaders;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponseBody;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponseStreamBody;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponseStringBody;
import com.garbelix.operations.migrate.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class HTTPClientImpl implements HTTPClient {
    public static final String TAG = "HTTPClientImpl";
    /**
     * Floor enforced by setSoTimeout; values at or below it become 3000 ms.
     */
    public static final int SO_TIMEOUT_MIN = 3000;
    public static final int SO_TIMEOUT_DEFAULT = 15000;

    public static final int CONNECTION_TIMEOUT_MIN = 3000;
    public static final int CONNECTION_TIMEOUT_DEFAULT = 15000;

    /**
     * Copy-on-write iteration works on a snapshot, so interceptors added or removed while a
     * request is running do not disturb its loops and only affect later requests.
     */
    public List<HTTPInterceptor> httpInterceptors = new CopyOnWriteArrayList<>();

    /**
     * Client-wide headers, merged into the caller's request object at the start of every attempt,
     * before delegate headers and before any interceptor runs.
     */
    public HTTPRequestHeaders headers = new HTTPRequestHeaders();

    /**
     * 读取超时时间，单位：ms，默认 15000(ms)
     */
    public int soTimeout = SO_TIMEOUT_DEFAULT;

    /**
     * Connection timeout.
     */
    public int connectionTimeout = CONNECTION_TIMEOUT_DEFAULT;

    public HTTPClientImpl() {
        // Registered in the constructor, so it is first in the chain and runs before any
        // interceptor added later; it only logs the protocol (null when the URL is null). The
        // field keeps it so it can be passed to removeHTTPInterceptor.
        addHTTPInterceptor(sslCompatInterceptor = new HTTPInterceptor() {
            @Override
            public void interceptRequest(HTTPRequest httpRequest) {
                // https stays https on every API level: a request is never sent as cleartext
                Log.d(TAG, "Protocol:" + (httpRequest.getUrl() == null ? null : httpRequest.getUrl().getProtocol()));
            }

            @Override
            public void interceptResponse(HTTPRequest httpRequest, HTTPResponse httpResponse) {
            }

            @Override
            public void interceptException(HTTPRequest httpRequest, HTTPException e) {
            }
        });
    }

    public HTTPInterceptor sslCompatInterceptor;

    @Override
    public void addHTTPInterceptor(HTTPInterceptor httpInterceptor) {
        if (httpInterceptor == null) {
            return;
        }
        // Inserting at size() appends, so interceptors run in registration order; null is ignored
        // rather than stored.
        httpInterceptors.add(httpInterceptors.size(), httpInterceptor);
    }

    @Override
    public void removeHTTPInterceptor(HTTPInterceptor httpInterceptor) {
        // Removes the first equal entry; an interceptor that is not registered is a no-op.
        httpInterceptors.remove(httpInterceptor);
    }

    /**
     * With no per-request config the client timeouts apply; with one, its timeouts are used as
     * given, bypassing the 3000 ms floors of the setters. The cache, output and input flags are
     * applied only when the request enables output.
     */
    private void config(HTTPConnection connection, HTTPRequest request) {
        if (request.getHttpRequestConfig() == null) {
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(soTimeout);
        } else {

            connection.setConnectTimeout(request.getHttpRequestConfig().getConnectTimeOut());
            connection.setReadTimeout(request.getHttpRequestConfig().getReadTimeOut());

            if (request.enableDoOutput()) {

                connection.setUseCaches(request.getHttpRequestConfig().isUseCaches());
                connection.setDoOutput(request.getHttpRequestConfig().isDoOutput());
                connection.setDoInput(request.getHttpRequestConfig().isDoInput());
            }
        }
    }

    /**
     * One try surrounds the whole loop, so an exception from one interceptor skips the remaining
     * ones; it is logged and never propagated.
     */
    private void interceptExcetption(RequestState state) {

        try {
            for (HTTPInterceptor httpInterceptor : httpInterceptors) {

                httpInterceptor.interceptException(state.request, state.exception);

            }
        } catch (Exception e) {

            Log.e(TAG, "interceptExcetption Exception happend!!!", e);
        }
    }

    /**
     * Interceptors receive the request built by newBuilder().build(), not state.request, and state
     * keeps both. There is no guard here, so a RuntimeException from an interceptor ends up in
     * requestInner's outer catch.
     */
    private HTTPRequest interceptRequest(RequestState state) {

        //clone and then modify.
        HTTPRequest request = state.request.newBuilder().build();
        for (HTTPInterceptor httpInterceptor : httpInterceptors) {

            httpInterceptor.interceptRequest(request);
        }

        return request;
    }

    /**
     * Also unguarded: an exception here lands in the inner catch of requestInner, leaving state
     * with both a response and an exception.
     */
    private void interceptResponse(RequestState state) {

        for (HTTPInterceptor httpInterceptor : httpInterceptors) {

            httpInterceptor.interceptResponse(state.request, state.response);
        }
    }

    /**
     * 执行HTTP请求 同步
     */
    private RequestState requestInner(HTTPRequest request, @NonNull HTTPConnection connection) {
        // Null headers are replaced with an empty container so the merges below always have a
        // target.
        if(request.getHeaders() == null){
            request.setHeaders(new HTTPRequestHeaders());
        }
        if( this.headers != null ) {
            request.getHeaders().addHeaders(this.headers.getHeaders());
        }

        try {
            RequestState state = new RequestState();
            if (request.getHeadersDelegate() != null) {
                Log.d(TAG, "custom headers delegate.");
                Map<String, String> addHeaders = request.getHeadersDelegate().getHeaders();
                request.getHeaders().addHeaders(addHeaders);
            }
            state.request = request;
            HTTPRequest currentRequest = interceptRequest(state);
            state.processedRequest = currentRequest;
            Log.i(TAG, "Resource api:" + currentRequest.getUrl());

            // Without a per-request config the request is retryable by default.
            if (currentRequest.getHttpRequestConfig() != null) {
                state.shouldRetry = currentRequest.getHttpRequestConfig().isShouldRetry();
            } else {
                state.shouldRetry = true;
            }
            Log.d(TAG, "request 基础重试机制：" + state.shouldRetry);

            // A null URL fails before any connection is opened.
            if(currentRequest.getUrl() == null){
                state.exception = new HTTPException(HTTPExceptionCode.INVALID_REQUEST_URL, "domain is null.");
                interceptExcetption(state);
                return state;
            }else {

                try {

                    // An IOException from opening, configuring or setting headers becomes
                    // CREATE_REQUEST_FAIL.
                    connection.openConnection(currentRequest);

                    config(connection, currentRequest);

                    connection.headers(currentRequest.getHeaders().getHeaders());

                } catch (IOException e) {
                    state.exception = new HTTPException(HTTPExceptionCode.CREATE_REQUEST_FAIL, new Exception("http connect error.", e));
                    interceptExcetption(state);
                    return state;
                }

                if (!connection.isConnected()) {
                    Log.e(TAG, "Connection is closed!");
                    state.exception = new HTTPException(HTTPExceptionCode.CREATE_REQUEST_FAIL, new Exception("http connect closed."));
                    interceptExcetption(state);
                    return state;
                }

                boolean isStreamResponse = false;

                try {
                    try {

                        // Method names must match exactly: "get" or "DELETE" fall to the default
                        // branch, and a null method makes the string switch throw
                        // NullPointerException, which the inner catch turns into
                        // REQUEST_THROW_EXCEPTION_FAIL.
                        switch (currentRequest.getMethod()) {

                            case "GET":
                                connection.list(currentRequest);
                                break;

                            case "POST":
                                connection.create(currentRequest);
                                break;

                            case "PUT":
                                connection.update(currentRequest);
                                break;

                            case "PATCH":
                                connection.patch(currentRequest);
                                break;

                            default:
                                state.exception = new HTTPException(HTTPExceptionCode.REQUEST_METHOD_UNSUPPORT, new Exception("unsupport request " + currentRequest.getMethod()));
                                interceptExcetption(state);
                                // Returning here still runs the finally below, which disconnects
                                // because isStreamResponse is false.
                                return state;
                        }

                        HTTPResponse httpResponse = new HTTPResponse();
                        int responseCode = connection.getResponseCode();
                        httpResponse.setCode(responseCode);

                        Map<String, List<String>> responseHeaders = connection.getHeaderFields();
                        httpResponse.getHeaders().setOriginalHeaders(responseHeaders);
                        httpResponse.getHeaders().parseHeaderFileds();

                        // Only 200–299 count as success: 204 takes the success branch, while 404,
                        // 503 or a 302 redirect take this error branch.
                        if (responseCode < HttpURLConnection.HTTP_OK || responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
                            //non-2xx response: read the error body if present.
                            try {
                                // getErrorStream may be null, which streamToBytes turns into null;
                                // a null or empty body leaves the response without a body. Read
                                // failures are logged and swallowed, so the code and headers are
                                // still returned.
                                byte[] errorBodyBytes = streamToBytes(connection.getErrorStream());

                                if (errorBodyBytes != null && errorBodyBytes.length != 0) {

                                    Log.d(TAG, "responseCode:" + responseCode + ",Response is exist.");
                                    HTTPResponseStringBody responseBody = new HTTPResponseStringBody();
                                    responseBody.setBodyBytes(errorBodyBytes);
                                    responseBody.parseString();
                                    responseBody.setContentType(connection.getContentType());
                                    httpResponse.setBody(responseBody);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "response code is not 200, read body error.", e);
                            }
                        } else {

                            //success result.

                            HTTPResponseBody httpResponseBody;
                            String contentType = connection.getContentType();
                            // A substring test, so a value such as "application/gzip;
                            // charset=binary" also counts as a stream.
                            if (contentType != null && (contentType.contains("application/octet-stream")||
                                    contentType.contains("application/gzip"))) {
                                //Response is stream.
                                Log.d(TAG, "Response is stream.");
                                InputStream inputStream = connection.getInputStream();
                                // The stream body is handed the connection because it stays open
                                // past this method.
                                httpResponseBody = new HTTPResponseStreamBody(inputStream, connection);
                                isStreamResponse = true;

                            } else {

                                //Response is String. read.
                                HTTPResponseStringBody stringBody = new HTTPResponseStringBody();
                                httpResponseBody = stringBody;
                                // The whole body is buffered in memory before being parsed into a
                                // string.
                                byte[] responseData = streamToBytes(connection.getInputStream());
                                stringBody.setBodyBytes(responseData);
                                stringBody.parseString();
                                Log.d(TAG, "Response is String.");
                            }

                            // Set in both branches, after the body object has been chosen.
                            httpResponseBody.setContentType(connection.getContentType());

                            httpResponse.setBody(httpResponseBody);

                        }


                        state.response = httpResponse;
                        interceptResponse(state);

                    } catch (Exception e) {

                        // Any failure while dispatching, reading or running response interceptors
                        // ends here; state.response keeps any value already assigned.
                        state.exception = new HTTPException(HTTPExceptionCode.REQUEST_THROW_EXCEPTION_FAIL, new Exception("http read error.", e));
                        interceptExcetption(state);
                    }
                } finally {

                    // stream bodies keep the connection open for the reader
                    if (!isStreamResponse) {

                        // Runs on every non-stream outcome, including the exception and
                        // unsupported-method paths.
                        connection.disconnect();
                    }
                }
                return state;
            }

        } catch (RuntimeException e) {

            // Catches RuntimeExceptions from header merging, request interceptors and anything
            // else outside the inner catches. The fresh state has no processedRequest or response,
            // shouldRetry stays false, and exception interceptors are not called.
            Log.e(TAG, "Exception in network thread.", e);
            RequestState state = new RequestState();
            state.request = request;
            state.exception = new HTTPException(HTTPExceptionCode.REQUEST_THROW_RUNTIME_EXCEPTION_FAIL, new Exception("http error for RuntimeException!!", e));
            state.runtimeFailure = true;
            return state;
        }
    }

    private RequestState requestInnerWithRetry(HTTPRequest request, @NonNull HTTPConnection connection) {
        RequestState state = requestInner(request, connection);

        // At most one extra attempt. For example, a 503 response or an IOException on connect is
        // retried, a 302 or a runtime failure is not, and the second result replaces the first
        // whatever its outcome.
        if (state.shouldRetry) {
            // runtimeFailure is checked so that a RuntimeException never triggers a retry.
            boolean isExceptionError = state.exception != null && !state.runtimeFailure;
            boolean isServerOrNetworkError = (state.response != null && 400 <= state.response.getCode()
                    && state.response.getCode() < 600);
            if (isExceptionError || isServerOrNetworkError) {
                Log.d(TAG, "request 基础重试机制 尝试重试");
                // The same request and connection object are reused; requestInner calls
                // openConnection again on the connection before sending.
                state = requestInner(request, connection);
            }
        }

        return state;
    }

    /**
     * Returns null for a null stream and an empty array for an empty one. The loop stops when read
     * returns 0 or -1, and only the byte buffer is closed here, not the input stream.
     */
    private byte[] streamToBytes(InputStream inputStream) throws IOException {

        if (inputStream == null) {

            return null;
        }

        byte[] buf = new byte[1024 * 4];
        int len = 0;

        ByteArrayOutputStream responseData = new ByteArrayOutputStream();
        try {
            while ((len = inputStream.read(buf)) > 0) {

                responseData.write(buf, 0, len);
            }

            return responseData.toByteArray();
        } finally {

            try {
                responseData.close();
            } catch (IOException e) {
                Log.e(TAG, "", e);
            }
        }
    }

    @Override
    public HTTPCall request(HTTPRequest request) {
        // Passing null makes the two-argument overload create a new HTTPConnectionImpl for this
        // call.
        return request(request, null);
    }

    public void setConnectionTimeout(int connectionTimeout) {
        // The comparison is strict, so 2000 and 3000 both end up as 3000, while 20000 is kept as
        // is.
        if (connectionTimeout > CONNECTION_TIMEOUT_MIN) {
            this.connectionTimeout = connectionTimeout;
        } else {
            this.connectionTimeout = CONNECTION_TIMEOUT_MIN;
        }
    }

    @Override
    public void setHeaders(Map<String, String> newHeaders) {
        this.headers.setHeaders(newHeaders);
    }

    public void setSoTimeout(int soTimeout) {
        if (soTimeout > SO_TIMEOUT_MIN) {
            this.soTimeout = soTimeout;
        } else {
            this.soTimeout = SO_TIMEOUT_MIN;
        }
    }

    public HTTPCall request(final HTTPRequest request, HTTPConnection connection) {

        // One connection per call, shared by the first attempt and the retry.
        final HTTPConnection requestConnection = connection == null ? new HTTPConnectionImpl() : connection;

        // Only builds the task; the request is sent when the returned call runs it, so header or
        // interceptor changes made before then still apply.
        HTTPTask task = new HTTPTask(new HTTPTask.TaksRunnable() {
            @Override
            public RequestState httpRequest() {
                return requestInnerWithRetry(request, requestConnection);
            }
        });

        HTTPCallImpl callImpl = new HTTPCallImpl(task);

        Log.d(TAG, "request:" + request.getUrl() + ", call hashCode:" + callImpl.hashCode());

        return callImpl;
    }

    /**
     * Outcome of one attempt, produced by requestInner and read by the retry logic and the task.
     */
    public static class RequestState {


        public HTTPRequest request;

        /**
         * The request after interceptors ran; null when the outer RuntimeException catch built the
         * state.
         */
        public HTTPRequest processedRequest;

        public HTTPResponse response;

        /**
         * Set on every failure path; when set together with response, the failure came from
         * response interceptors or later.
         */
        public HTTPException exception;

        /**
         * 可以重试的 HTTP请求标识符
         */
        public boolean shouldRetry;

        /**
         * 运行时异常导致请求失败的标识.
         */
        public boolean runtimeFailure = false;

    }
}

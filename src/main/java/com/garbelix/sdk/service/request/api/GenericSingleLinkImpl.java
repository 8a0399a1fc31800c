/*
 * Turns each GET or POST into an HTTPRequest. The path is joined to the base URL, query params are
 * URL-encoded onto it, caller headers are added, and the request is enqueued on the client, whose
 * interceptors apply to every call. All public methods funnel into send and differ only in the
 * method, where the maps go, and whether a body or write listener is given.
 */
package com.garbelix.sdk.service.request.api;

import com.garbelix.sdk.service.network.http.HTTPCall;
import com.garbelix.sdk.service.network.http.HTTPClient;
import com.garbelix.sdk.service.network.http.HTTPInterceptor;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.request.HTTPRequestBody;
import com.garbelix.sdk.service.network.http.request.HTTPRequestConfig;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.service.network.http.request.HTTPRequestStringBody;
import com.garbelix.sdk.service.network.http.request.HTTPRequestWriteListener;
import com.garbelix.util.LogUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * An HTTPService over one base URL (or none) and one client.
 */
public class GenericSingleLinkImpl implements HTTPService {
    private static final String TAG = "GenericSingleLinkImpl";

    private final String baseUrl;
    private final HTTPClient client;

    private GenericSingleLinkImpl(String baseUrl, HTTPClient client) {
        this.baseUrl = baseUrl;
        this.client = client;
    }

    /**
     * @param baseUrl prefix of every path, or null for absolute URLs
     * @param client  the client to send with, or null for a new one
     */
    public static HTTPService create(String baseUrl, HTTPClient client) {
        // A null client is replaced by a new HTTPClient here, so the client field is never null in
        // an instance.
        return new GenericSingleLinkImpl(baseUrl, client != null ? client : new HTTPClient());
    }

    @Override
    public void addHTTPInterceptor(HTTPInterceptor interceptor) {
        client.addHTTPInterceptor(interceptor);
    }

    @Override
    public HTTPCall get(String path, Map<String, String> params, Map<String, String> headers,
                        HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig config, HTTPServiceCallback callback) {
        return send("GET", path, params, headers, null, headersDelegate, null, config, callback);
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> params,
                         HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig config, HTTPServiceCallback callback) {
        // Headers come before params in this overload, and params become a url-encoded form body
        // rather than a query.
        return send("POST", path, null, headers, new HTTPRequestStringBody(params), headersDelegate, null, config, callback);
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, HTTPRequestBody body,
                         HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig config, HTTPServiceCallback callback) {
        return send("POST", path, null, headers, body, headersDelegate, null, config, callback);
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> urlParams, HTTPRequestBody body,
                         HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig config, HTTPServiceCallback callback) {
        return send("POST", path, urlParams, headers, body, headersDelegate, null, config, callback);
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> urlParams, HTTPRequestBody body,
                         HTTPRequestHeadersDelegate headersDelegate, HTTPRequestWriteListener writeListener,
                         HTTPRequestConfig config, HTTPServiceCallback callback) {
        return send("POST", path, urlParams, headers, body, headersDelegate, writeListener, config, callback);
    }

    private HTTPCall send(String method, String path, Map<String, String> query, Map<String, String> headers,
                          HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate,
                          HTTPRequestWriteListener writeListener, HTTPRequestConfig config, HTTPServiceCallback callback) {
        String url = (baseUrl != null ? baseUrl + path : path);
        String encodedQuery = HTTPRequestStringBody.encode(query);
        if (!encodedQuery.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + encodedQuery;
        }
        URL parsed = null;
        try {
            parsed = new URL(url);
        } catch (MalformedURLException e) {
            LogUtils.e(TAG, "invalid URL: " + url, e);
        }
        HTTPRequest request = new HTTPRequest(method, parsed, body, headersDelegate, writeListener, config);
        // Caller headers are added after construction, and the delegate is passed along to supply
        // further headers at send time.
        request.getHeaders().addHeaders(headers);
        return client.request(request).enqueue(callback);
    }
}

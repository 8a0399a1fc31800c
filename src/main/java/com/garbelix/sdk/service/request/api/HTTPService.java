package com.garbelix.sdk.service.request.api;

import com.garbelix.sdk.service.network.http.HTTPCall;
import com.garbelix.sdk.service.network.http.HTTPInterceptor;
import com.garbelix.sdk.service.network.http.request.HTTPRequestBody;
import com.garbelix.sdk.service.network.http.request.HTTPRequestConfig;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.service.network.http.request.HTTPRequestWriteListener;

import java.util.Map;

/**
 * Sends GET/POST requests to a service. A path is appended to the service's base URL (a service
 * without one takes absolute URLs); params of a GET and urlParams of a POST go into the query.
 * Any map and the delegate, write listener and config may be null.
 */
public interface HTTPService {
    void addHTTPInterceptor(HTTPInterceptor interceptor);

    HTTPCall get(String path, Map<String, String> params, Map<String, String> headers,
                 HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig config, HTTPServiceCallback callback);

    /** A form POST of params. */
    HTTPCall post(String path, Map<String, String> headers, Map<String, String> params,
                  HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig config, HTTPServiceCallback callback);

    HTTPCall post(String path, Map<String, String> headers, HTTPRequestBody body,
                  HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig config, HTTPServiceCallback callback);

    HTTPCall post(String path, Map<String, String> headers, Map<String, String> urlParams, HTTPRequestBody body,
                  HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig config, HTTPServiceCallback callback);

    HTTPCall post(String path, Map<String, String> headers, Map<String, String> urlParams, HTTPRequestBody body,
                  HTTPRequestHeadersDelegate headersDelegate, HTTPRequestWriteListener writeListener,
                  HTTPRequestConfig config, HTTPServiceCallback callback);
}

package com.garbelix.operations.migrate.service.request.api;

import com.garbelix.operations.migrate.service.network.http.HTTPCall;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestBody;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestConfig;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestWriteListener;

import java.util.Map;

/**
 * Calls to one service: paths are relative to its URL. get takes (params, headers), post takes
 * (headers, params).
 */
public interface HTTPService {
    HTTPCall get(String path, Map<String, String> params, Map<String, String> headers, HTTPServiceCallback callback);

    HTTPCall post(String path, Map<String, String> headers, Map<String, String> params, HTTPServiceCallback callback);

    HTTPCall get(String path, Map<String, String> params, Map<String, String> headers, boolean hasBody,
                 HTTPServiceCallback callback);

    HTTPCall post(String path, Map<String, String> headers, Map<String, String> params,
                  HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback callback);

    HTTPCall get(String path, Map<String, String> params, Map<String, String> headers,
                 HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback callback);

    HTTPCall post(String path, Map<String, String> headers, HTTPRequestBody requestBody,
                  HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback callback);

    HTTPCall post(String path, Map<String, String> headers, Map<String, String> urlParams, HTTPRequestBody requestBody,
                  HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback callback);

    HTTPCall post(String path, Map<String, String> headers, Map<String, String> urlParams, HTTPRequestBody requestBody,
                  HTTPRequestHeadersDelegate headersDelegate, HTTPRequestWriteListener writeListener,
                  HTTPRequestConfig requestConfig, HTTPServiceCallback callback);
}

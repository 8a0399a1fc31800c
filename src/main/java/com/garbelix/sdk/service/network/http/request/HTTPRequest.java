/*
 * Holds one request for HTTPClient, which reads every field. All fields are set once; the headers
 * object starts empty and execute adds the delegate's headers to it. A null config is replaced
 * with the builder's defaults: 15000 ms connect and read timeouts, retry on and no caches.
 */
package com.garbelix.sdk.service.network.http.request;

import java.net.URL;

/**
 * One HTTP request: method, URL (query included), headers, body and settings.
 */
public class HTTPRequest {
    private final String method;
    private final URL url;
    private final HTTPRequestHeaders headers = new HTTPRequestHeaders();
    private final HTTPRequestBody body;
    private final HTTPRequestHeadersDelegate headersDelegate;
    private final HTTPRequestWriteListener writeListener;
    private final HTTPRequestConfig config;

    public HTTPRequest(String method, URL url, HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate,
                       HTTPRequestWriteListener writeListener, HTTPRequestConfig config) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.headersDelegate = headersDelegate;
        this.writeListener = writeListener;
        // With a null config the request still has settings, so the client never checks the config
        // for null.
        this.config = config != null ? config : new HTTPRequestConfig.Builder().build();
    }

    public String getMethod() {
        return method;
    }

    public URL getUrl() {
        return url;
    }

    public HTTPRequestHeaders getHeaders() {
        return headers;
    }

    public HTTPRequestBody getBody() {
        return body;
    }

    public HTTPRequestHeadersDelegate getHeadersDelegate() {
        return headersDelegate;
    }

    public HTTPRequestWriteListener getWriteListener() {
        return writeListener;
    }

    public HTTPRequestConfig getConfig() {
        return config;
    }
}

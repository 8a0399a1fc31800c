/*
 * Holds one request's URL, method, headers, body and per-request settings, filled through Builder;
 * newBuilder carries every field into a new request. query builds the url-encoded text used by
 * Builder.url for query strings and by HTTPRequestStringBody for form bodies.
 */
package com.garbelix.operations.migrate.service.network.http.request;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One HTTP request. Interceptors change a copy (newBuilder().build()), so a retry starts from the
 * request as it was made.
 */
public class HTTPRequest {
    private URL url;
    private String method;
    /**
     * Builder.headers turns null into an empty map; only setHeaders here can leave it null, which
     * newBuilder copes with.
     */
    private HTTPRequestHeaders headers = new HTTPRequestHeaders();
    private HTTPRequestBody body;
    private HTTPRequestHeadersDelegate headersDelegate;
    private HTTPRequestConfig httpRequestConfig;
    private HTTPRequestWriteListener writeListener;
    /**
     * Lets a GET carry its body in HTTPConnectionImpl.send; other methods send a body whether or
     * not this is set.
     */
    private boolean enableDoOutput;

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public HTTPRequestHeaders getHeaders() {
        return headers;
    }

    public void setHeaders(HTTPRequestHeaders headers) {
        this.headers = headers;
    }

    public HTTPRequestBody getBody() {
        return body;
    }

    public HTTPRequestHeadersDelegate getHeadersDelegate() {
        return headersDelegate;
    }

    public HTTPRequestConfig getHttpRequestConfig() {
        return httpRequestConfig;
    }

    public boolean enableDoOutput() {
        return enableDoOutput;
    }

    public Builder newBuilder() {
        // The header map is copied, since Builder.headers copies through
        // HTTPRequestHeaders.setHeaders; body, delegate, config and listener are the same objects
        // as in the original, so changing one of them changes both requests.
        Builder builder = new Builder().method(method).headers(headers == null ? null : headers.getHeaders()).body(body)
                .headersDelegate(headersDelegate).requestConfig(httpRequestConfig).writeListener(writeListener)
                .setEnableDoOutput(enableDoOutput);
        // Set directly so the same URL object carries over without a string round trip; a null URL
        // stays null.
        builder.request.url = url;
        return builder;
    }

    /**
     * "k=v&k=v", url-encoded; "" for null.
     */
    public static String query(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // The separator goes in only after the first pair; a null value becomes the
                    // text "null" through String.valueOf, and URLEncoder turns spaces into "+".
                    // Example: {a="1 2", b="x&y"} gives "a=1+2&b=x%26y", in the map's iteration
                    // order.
                    query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this is not reached in practice.
                throw new IllegalStateException(e);
            }
        }
        return query.toString();
    }

    public static class Builder {
        /**
         * Each Builder fills one request and build hands out that same object, so a setter called
         * after build changes the built request and building twice returns one instance.
         */
        private final HTTPRequest request = new HTTPRequest();

        /**
         * A URL that does not parse leaves the request without one.
         */
        public Builder url(String url) {
            try {
                request.url = new URL(url);
            } catch (MalformedURLException e) {
                request.url = null;
            }
            return this;
        }

        public Builder url(String url, Map<String, String> params) {
            String query = query(params);
            return url(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query);
        }

        public Builder method(String method) {
            request.method = method;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            // Replaces any headers set before with a copy of the map.
            request.headers.setHeaders(headers);
            return this;
        }

        public Builder body(HTTPRequestBody body) {
            request.body = body;
            return this;
        }

        public Builder headersDelegate(HTTPRequestHeadersDelegate headersDelegate) {
            request.headersDelegate = headersDelegate;
            return this;
        }

        public Builder requestConfig(HTTPRequestConfig config) {
            request.httpRequestConfig = config;
            return this;
        }

        public Builder writeListener(HTTPRequestWriteListener writeListener) {
            request.writeListener = writeListener;
            return this;
        }

        public Builder setEnableDoOutput(boolean enableDoOutput) {
            request.enableDoOutput = enableDoOutput;
            return this;
        }

        public HTTPRequest build() {
            return request;
        }
    }
}

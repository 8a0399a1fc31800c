/*
 * request wraps an HTTPRequest in an HTTPCall that runs only when enqueued; interceptors are
 * registered and removed by instance.
 */
package com.garbelix.operations.migrate.service.network.http;

import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;

import java.util.Map;

public interface HTTPClient {
    HTTPCall request(HTTPRequest request);

    void addHTTPInterceptor(HTTPInterceptor httpInterceptor);

    void removeHTTPInterceptor(HTTPInterceptor httpInterceptor);

    /**
     * Headers sent with every request of this client.
     */
    void setHeaders(Map<String, String> headers);
}

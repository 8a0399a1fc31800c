package com.garbelix.sdk.service.network.http;

import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;

/**
 * Sees every request of a client before it is sent, and its response or failure.
 */
public interface HTTPInterceptor {
    void interceptRequest(HTTPRequest request);

    void interceptResponse(HTTPRequest request, HTTPResponse response);

    void interceptException(HTTPRequest request, HTTPException exception);
}

package com.garbelix.operations.migrate.service.network.http;

import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;

/**
 * Sees each request before it is sent (and may change it), then its response or exception.
 */
public interface HTTPInterceptor {
    void interceptRequest(HTTPRequest httpRequest);

    void interceptResponse(HTTPRequest httpRequest, HTTPResponse httpResponse);

    void interceptException(HTTPRequest httpRequest, HTTPException e);
}

package com.garbelix.operations.migrate.service.request.api;

import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;

/**
 * Answered on a background thread: the response (any status), or the exception of a request that
 * got none.
 */
public interface HTTPServiceCallback {
    void onConnectionError(HTTPRequest httpRequest, HTTPException e);

    void onResponse(HTTPRequest httpRequest, HTTPResponse httpResponse);
}

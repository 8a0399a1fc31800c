package com.garbelix.sdk.service.request.api;

import com.garbelix.sdk.service.network.http.HTTPException;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;

/**
 * The outcome of one request, on the main thread: an HTTP answer (any status) or no answer.
 */
public interface HTTPServiceCallback {
    void onResponse(HTTPRequest request, HTTPResponse response);

    void onConnectionError(HTTPRequest request, HTTPException exception);
}

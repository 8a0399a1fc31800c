package com.garbelix.operations.migrate.service.network.http;

import com.garbelix.operations.migrate.service.request.api.HTTPServiceCallback;

/**
 * A request ready to run; enqueue runs it in the background and answers the callback there.
 */
public interface HTTPCall {
    void enqueue(HTTPServiceCallback callback);
}

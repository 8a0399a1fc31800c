package com.garbelix.operations.migrate.service.network.http;

import com.garbelix.operations.migrate.service.request.api.HTTPServiceCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs its task on the service layer's threads; the callback gets the response, or the exception
 * of a request that got none.
 */
public class HTTPCallImpl implements HTTPCall {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final HTTPTask task;

    public HTTPCallImpl(HTTPTask task) {
        this.task = task;
    }

    @Override
    public void enqueue(final HTTPServiceCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HTTPClientImpl.RequestState state = task.run();
                if (callback == null) {
                    return;
                }
                if (state.response != null) {
                    callback.onResponse(state.request, state.response);
                } else {
                    callback.onConnectionError(state.request, state.exception);
                }
            }
        });
    }
}

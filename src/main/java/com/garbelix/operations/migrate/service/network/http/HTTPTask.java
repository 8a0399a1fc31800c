package com.garbelix.operations.migrate.service.network.http;

/**
 * The work of one call: runs its request (with retry) and gives the final state.
 */
public class HTTPTask {

    public interface TaksRunnable {
        HTTPClientImpl.RequestState httpRequest();
    }

    private final TaksRunnable runnable;

    public HTTPTask(TaksRunnable runnable) {
        this.runnable = runnable;
    }

    public HTTPClientImpl.RequestState run() {
        return runnable.httpRequest();
    }
}

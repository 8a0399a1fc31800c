/*
 * Runs one request of a client on a shared cached thread pool and hands the outcome back through a
 * main-looper handler. enqueue returns at once; later the callback gets onResponse with whatever
 * HTTP answer came, 4xx and 5xx included, or onConnectionError when execute throws HTTPException.
 */
package com.garbelix.sdk.service.network.http;

import android.os.Handler;
import android.os.Looper;

import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.request.api.HTTPServiceCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One request of a client. It runs on a network thread; its callback runs on the main thread.
 */
public class HTTPCall {
    /**
     * Shared by every call; the pool creates threads as requests need them and reuses idle ones.
     */
    private static final ExecutorService NETWORK = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final HTTPClient client;
    private final HTTPRequest request;

    HTTPCall(HTTPClient client, HTTPRequest request) {
        this.client = client;
        this.request = request;
    }

    public HTTPCall enqueue(final HTTPServiceCallback callback) {
        NETWORK.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final HTTPResponse response = client.execute(request);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(request, response);
                        }
                    });
                } catch (final HTTPException e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onConnectionError(request, e);
                        }
                    });
                }
            }
        });
        // Returned before the request has run.
        return this;
    }
}

package com.garbelix.operations.migrate.service.network.http;

import static org.junit.Assert.assertEquals;

import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.service.request.api.HTTPServiceCallback;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HTTPClientImplTest {

    @Test
    public void aCreatedAnswerKeepsItsBody() throws Exception {
        Backend backend = Backend.start();
        try {
            backend.route("/created", call -> call.send(201, "application/json", "{\"id\":7}"));
            // The callback may run off the test thread, so its outcome passes through a future
            // rather than a plain field.
            CompletableFuture<HTTPResponse> answer = new CompletableFuture<>();
            new HTTPClientImpl().request(new HTTPRequest.Builder().method("GET")
                    .url("https://apis.backend.test:" + backend.port() + "/created").build()).enqueue(new HTTPServiceCallback() {
                @Override
                public void onConnectionError(HTTPRequest request, HTTPException e) {
                    answer.completeExceptionally(e);
                }

                @Override
                public void onResponse(HTTPRequest request, HTTPResponse response) {
                    answer.complete(response);
                }
            });
            // Waits at most 30 seconds; a connection error resurfaces here as an
            // ExecutionException and a hang as a TimeoutException.
            HTTPResponse response = answer.get(30, TimeUnit.SECONDS);
            assertEquals(201, response.getCode());
            assertEquals("{\"id\":7}", response.getBody().getString());
        } finally {
            // Stopped in finally so that a failed assertion still releases the backend's port.
            backend.stop();
        }
    }
}

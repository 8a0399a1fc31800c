package com.garbelix.sdk.service.network.http.request;

/**
 * Progress of writing a request body.
 */
public interface HTTPRequestWriteListener {
    void onStart();

    void onProgress(long bytesWritten, long bytesTotal);
}

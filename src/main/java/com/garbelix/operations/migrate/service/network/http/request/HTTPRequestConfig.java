/*
 * Per-request settings with public fields; the defaults give 15-second connect and read timeouts,
 * no caching, input and output on, and retry allowed.
 */
package com.garbelix.operations.migrate.service.network.http.request;

/**
 * Settings of one request (times in ms).
 */
public class HTTPRequestConfig {
    public int connectTimeOut = 15000;
    public int readTimeOut = 15000;
    public boolean useCaches;
    public boolean doOutput = true;
    public boolean doInput = true;
    public boolean shouldRetry = true;

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public boolean isUseCaches() {
        return useCaches;
    }

    public boolean isDoOutput() {
        return doOutput;
    }

    public boolean isDoInput() {
        return doInput;
    }

    public boolean isShouldRetry() {
        return shouldRetry;
    }
}

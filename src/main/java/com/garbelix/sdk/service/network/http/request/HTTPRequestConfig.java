package com.garbelix.sdk.service.network.http.request;

/**
 * Timeouts (ms), cache use and whether a failed request is sent once more.
 */
public class HTTPRequestConfig {
    private int connectTimeOut = 15000;
    private int readTimeOut = 15000;
    private boolean shouldRetry = true;
    private boolean useCaches;

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public boolean isShouldRetry() {
        return shouldRetry;
    }

    public boolean isUseCaches() {
        return useCaches;
    }

    public static class Builder {
        private final HTTPRequestConfig config = new HTTPRequestConfig();

        public Builder connectTimeOut(int ms) {
            config.connectTimeOut = ms;
            return this;
        }

        public Builder readTimeOut(int ms) {
            config.readTimeOut = ms;
            return this;
        }

        public Builder shouldRetry(boolean retry) {
            config.shouldRetry = retry;
            return this;
        }

        public Builder useCaches(boolean useCaches) {
            config.useCaches = useCaches;
            return this;
        }

        // The client writes a request's body whenever it has one and always reads the answer, so
        // these two change nothing.
        public Builder doOutput(boolean doOutput) {
            return this;
        }

        public Builder doInput(boolean doInput) {
            return this;
        }

        public HTTPRequestConfig build() {
            return config;
        }
    }
}

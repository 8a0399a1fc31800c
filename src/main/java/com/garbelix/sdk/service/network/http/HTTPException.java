/*
 * A request that failed before an HTTP answer, tagged with an Error kind whose name becomes the
 * message and whose code of 1 to 3 getCode returns; getThrowable gives the cause.
 */
package com.garbelix.sdk.service.network.http;

/**
 * A request that got no HTTP answer.
 */
public class HTTPException extends Exception {

    public enum Error {
        INVALID_REQUEST_URL(1), CONNECTION_FAIL(2), REQUEST_METHOD_UNSUPPORT(3);

        private final int code;

        Error(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private final Error error;

    public HTTPException(Error error, Throwable throwable) {
        super(error.name(), throwable);
        this.error = error;
    }

    public Error getError() {
        return error;
    }

    public Throwable getThrowable() {
        return getCause();
    }
}

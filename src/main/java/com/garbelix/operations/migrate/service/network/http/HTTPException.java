package com.garbelix.operations.migrate.service.network.http;

/**
 * A request that got no HTTP answer.
 */
public class HTTPException extends Exception {
    public HTTPException(HTTPExceptionCode code, String message) {
        super(code + ": " + message);
    }

    public HTTPException(HTTPExceptionCode code, Exception cause) {
        super(code.name(), cause);
    }
}

package com.garbelix.operations.migrate.service.network.http;

/**
 * A request that got no HTTP answer.
 */
public class HTTPException extends Exception {
    private final HTTPExceptionCode code;

    public HTTPException(HTTPExceptionCode code, String message) {
        super(code + ": " + message);
        this.code = code;
    }

    public HTTPException(HTTPExceptionCode code, Exception cause) {
        super(code.name(), cause);
        this.code = code;
    }

    public HTTPExceptionCode getCode() {
        return code;
    }
}

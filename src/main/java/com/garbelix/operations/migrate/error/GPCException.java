package com.garbelix.operations.migrate.error;

/**
 * An error of the operations SDK's service layer: a code and the cause beneath it, if any.
 */
public class GPCException extends Exception {
    private final String code;

    public GPCException(String code, Throwable cause) {
        super(code, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

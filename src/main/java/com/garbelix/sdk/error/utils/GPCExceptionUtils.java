package com.garbelix.sdk.error.utils;

import com.garbelix.sdk.error.GPCException;

public class GPCExceptionUtils {

    public static GPCException instantiatedException(String code, String category) {
        return GPCException.exception(code, category);
    }

    /**
     * The error with underlyingCode (a service or business code) as the error beneath it.
     */
    public static GPCException instantiatedException(String code, String category, int underlyingCode) {
        return GPCException.exception(code, category).underlyingException(GPCException.exception(String.valueOf(underlyingCode)));
    }
}

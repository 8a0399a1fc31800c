package com.garbelix.sdk.account.service;

import com.garbelix.sdk.error.GPCException;

public interface VerifyAccessKeyListener {
    /**
     * rawResponse is the response's data object (iggid, access_token, lifecycle, sso_token) as text.
     */
    void onComplete(GPCException err, boolean valid, String rawResponse);
}

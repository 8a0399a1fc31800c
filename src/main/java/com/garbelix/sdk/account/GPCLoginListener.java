package com.garbelix.sdk.account;

import com.garbelix.sdk.error.GPCException;

public interface GPCLoginListener {
    /**
     * session is null whenever err is occurred.
     */
    void onLoginFinished(GPCException err, GPCSession session);
}

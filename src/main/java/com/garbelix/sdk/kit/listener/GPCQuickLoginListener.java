/*
 * Receives a quick login's session through OnLoggedIn, or its error through OnError.
 */
package com.garbelix.sdk.kit.listener;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.error.GPCException;

public interface GPCQuickLoginListener {
    void OnLoggedIn(GPCSession session);

    void OnError(GPCException exception);
}

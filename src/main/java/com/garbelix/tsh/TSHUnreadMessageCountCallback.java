package com.garbelix.tsh;

/**
 * Told of the player's count of unread ticket messages.
 */
public interface TSHUnreadMessageCountCallback {
    void onResult(int count);
}

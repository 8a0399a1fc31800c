package com.garbelix.sdk.push.registration;

import android.content.Context;

import com.garbelix.util.LocalStorage;

/**
 * Remembers the game, user and token last sent for registration, so the same combination is sent
 * once.
 */
public class PushRegistrationCache {
    private static final String LAST = "last";
    private LocalStorage storage;

    public PushRegistrationCache(Context context) {
        storage = new LocalStorage(context, "push_registration_cache");
    }

    public boolean shouldRegister(String gameId, String iggId, String regId) {
        String entry = gameId + "|" + iggId + "|" + regId;
        if (entry.equals(storage.readString(LAST))) {
            return false;
        }
        storage.writeString(LAST, entry);
        return true;
    }

    public void clear() {
        storage.writeString(LAST, "");
    }
}

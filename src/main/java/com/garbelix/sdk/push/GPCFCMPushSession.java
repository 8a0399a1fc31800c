/*
 * Stores the FCM token as one string in the fcm_push_session_info LocalStorage: updateToken writes
 * it and currentToken reads it back.
 */
package com.garbelix.sdk.push;

import android.content.Context;

import com.garbelix.util.LocalStorage;

/**
 * FCM 推送会话信息
 *
 */
public class GPCFCMPushSession {
    public static final String FCM_PUSH_SESSION_INFO = "fcm_push_session_info";
    public static final String TOKEN = "token";

    private LocalStorage storage;

    public GPCFCMPushSession(Context context) {
        // Every instance uses the same storage name, so they share a single token value.
        storage = new LocalStorage(context, FCM_PUSH_SESSION_INFO);
    }

    public String currentToken() {
        return storage.readString(TOKEN);
    }

    public void updateToken(String token) {
        storage.writeString(TOKEN, token);
    }

}

/*
 * Keeps one process-wide session in `current` and mirrors its fields into a local storage profile
 * under fixed keys. restoreAsCurrent reads those keys back into a new current session. quickCreate
 * builds a session from a login's fields, writes it, and makes it current.
 * invalidateCurrentSession clears `current`, overwrites the stored keys with empty values and
 * posts a notification. shouldRefreshSession compares a given time with the current session's
 * valid time. Every public method is synchronized on the shared instance, so these steps on
 * `current` and storage do not interleave.
 */
package com.garbelix.sdk.account;

import android.text.TextUtils;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.ssotoken.GPCSSOToken;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LocalStorage;

import java.util.Date;

/**
 * Holds the current session and keeps it in local storage, so the next start can restore it.
 */
public class GPCSessionManager {
    /**
     * Storage profile name; save and restoreAsCurrent both reach it through storage(), so the keys
     * they use must match one for one.
     */
    private static final String PROFILE = "gpc_session_profile";
    /**
     * Created lazily by sharedInstance and never replaced afterwards.
     */
    private static GPCSessionManager instance;

    private GPCSession current;

    public static synchronized GPCSessionManager sharedInstance() {
        if (instance == null) {
            instance = new GPCSessionManager();
        }
        return instance;
    }

    /**
     * Null until a session was restored or created, and after it was invalidated.
     */
    public synchronized GPCSession currentSession() {
        return current;
    }

    /**
     * Never null: without a stored session the result is an invalid one.
     */
    public synchronized GPCSession restoreAsCurrent() {
        LocalStorage storage = storage();
        String type = storage.readString("login_type");
        String ssoToken = storage.readString("sso_token");
        // An empty login_type, as save writes for a null type or after invalidation, becomes a
        // null type instead of reaching valueOf, which throws IllegalArgumentException on a name
        // with no matching constant. The SSO token is rebuilt around the stored access key, so it
        // stays paired with the same key.
        current = new GPCSession(TextUtils.isEmpty(type) ? null : GPCSDKConstant.GPCLoginType.valueOf(type),
                storage.readString("iggid"), storage.readString("access_key"), storage.readBoolean("has_bind"),
                storage.readString("access_key_valid_time"), storage.readString("third_platform_access_key"),
                storage.readString("time_to_verify"),
                TextUtils.isEmpty(ssoToken) ? null : new GPCSSOToken(storage.readString("access_key"), ssoToken));
        return current;
    }

    /**
     * The access key is renewed once its valid time has passed.
     */
    public synchronized boolean shouldRefreshSession(Date now) {
        if (current == null) {
            return false;
        }
        try {
            // The valid time is read as epoch milliseconds, compared with Date.getTime() using >=.
            // For example, a valid time of "1000" and now at 1000 ms gives true. An empty, null or
            // non-numeric valid time, as stored after invalidation, throws NumberFormatException
            // and so counts as due.
            return now.getTime() >= Long.parseLong(current.getAccessKeyValidTime());
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Builds the session, stores it and makes it the current one.
     */
    public synchronized GPCSession quickCreate(GPCSDKConstant.GPCLoginType loginType, String iggId, String accessKey, boolean hasBind,
                                              String accessKeyValidTime, String thirdPlatformAccessKey, String timeToVerify, GPCSSOToken ssoToken) {
        current = new GPCSession(loginType, iggId, accessKey, hasBind, accessKeyValidTime, thirdPlatformAccessKey, timeToVerify, ssoToken);
        // Written before returning, so a later restoreAsCurrent, even after a restart, yields the
        // same fields.
        save(current);
        return current;
    }

    /**
     * Posts "session_has_been_invalid", so the session's push registration ends.
     */
    public synchronized void invalidateCurrentSession() {
        current = null;
        // Overwrites every stored key rather than leaving the old values. A later restoreAsCurrent
        // then gets an empty login type and no SSO token.
        save(new GPCSession(null, "", "", false, "", "", "", null));
        ModulesManager.notificationCenter().postNotification(new GPCNotification("session_has_been_invalid"));
    }

    /**
     * A null login type, third-party key and SSO token are written as "", which restoreAsCurrent
     * reads back as absent. Only the token text of the SSO token is kept, not its access key.
     */
    private void save(GPCSession session) {
        LocalStorage storage = storage();
        storage.writeString("login_type", session.getLoginType() == null ? "" : session.getLoginType().name());
        storage.writeString("iggid", session.getIGGId());
        storage.writeString("access_key", session.getAccesskey());
        storage.writeBoolean("has_bind", session.isHasBind());
        storage.writeString("access_key_valid_time", session.getAccessKeyValidTime());
        storage.writeString("third_platform_access_key", session.getThirdPlatformAccessKey() == null ? "" : session.getThirdPlatformAccessKey());
        storage.writeString("time_to_verify", session.getTimeToVerify());
        storage.writeString("sso_token", session.getSSOToken() == null ? "" : session.getSSOToken().getToken());
    }

    /**
     * A new LocalStorage on the module context is made on each call.
     */
    private LocalStorage storage() {
        return new LocalStorage(ModulesManager.getContext(), PROFILE);
    }
}

/*
 * Starts push handling and ties it to the session. The constructor builds the FCM and ADM
 * providers and subscribes to the session-invalid notification. onStartUp first replays saved
 * message-read marks, then, only while a session exists, initializes each supported provider. The
 * notification uninitializes every provider, and onDestroy unsubscribes and destroys them.
 */
package com.garbelix.sdk.push;

import android.content.Context;

import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.legacytask.LegacyTask;
import com.garbelix.sdk.utils.modules.legacytask.LegacyTaskPersistence;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push once the player has logged in: message marks saved before the SDK was up are sent, and each
 * supported provider registers the device for the session's user until the session ends.
 */
public class GPCPushStartup implements GPCNotificationCenter.Observer {
    private static final String TAG = "GPCPushStartup";
    private final Context context;
    private final List<BasePushNotification> providers = new ArrayList<>();

    public GPCPushStartup(Context context) {
        this.context = context;
        providers.add(new GPCFCMPushNotification(context));
        providers.add(new GPCADMPushNotification(context));
        ModulesManager.notificationCenter().addObserver("session_has_been_invalid", this);
    }

    /**
     * Providers register only for a logged-in player.
     */
    public void onStartUp() {
        // Runs before the session check, so saved marks go out even with no one logged in; a task
        // whose data isn't JSON or lacks either key is logged and skipped.
        for (LegacyTask task : new LegacyTaskPersistence(context).takeAll()) {
            try {
                JSONObject data = new JSONObject(task.getData());
                GPCMessageMarker.onMessage(context, data.getString("message_read_id"),
                        data.getString("message_read_type"));
            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
            }
        }
        if (GPCSessionManager.sharedInstance().currentSession() == null) {
            return;
        }
        for (BasePushNotification provider : providers) {
            if (provider.isSupported()) {
                provider.initializeFromSession();
            }
        }
    }

    @Override
    public void onNotification(GPCNotification notification) {
        // Called for the one notification name subscribed here; it uninitializes all providers,
        // supported or not.
        for (BasePushNotification provider : providers) {
            provider.uninitialize();
        }
    }

    public void onDestroy() {
        // Unsubscribes with the same name the constructor used.
        ModulesManager.notificationCenter().removeObserver("session_has_been_invalid", this);
        for (BasePushNotification provider : providers) {
            provider.onDestroy();
        }
    }
}

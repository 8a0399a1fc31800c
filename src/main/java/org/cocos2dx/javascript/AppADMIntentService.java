package org.cocos2dx.javascript;

import android.content.Context;

import com.amazon.device.messaging.ADMMessageReceiver;
import com.garbelix.sdk.push.GPCADMIntentService;

/**
 * Receives the game's ADM messages and registration results; its notifications look like the FCM
 * ones.
 */
public class AppADMIntentService extends GPCADMIntentService {
    @Override
    public int notificationIcon(Context context) {
        return new AppPushMessageHandler(context).notificationIcon();
    }

    @Override
    public String notificationTitle(Context context) {
        return new AppPushMessageHandler(context).notificationTitle();
    }

    /**
     * Hands the ADM broadcasts to this service.
     */
    public static class Receiver extends ADMMessageReceiver {
        public Receiver() {
            super(AppADMIntentService.class);
        }
    }
}

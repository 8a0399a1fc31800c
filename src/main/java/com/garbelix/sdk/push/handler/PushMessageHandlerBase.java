package com.garbelix.sdk.push.handler;

import android.content.Context;

import com.garbelix.sdk.push.GPCMessageMarker;
import com.garbelix.sdk.push.GPCNotificationMessageCenter;
import com.garbelix.sdk.push.GPCPushMessage;

/**
 * Turns a push message into the message-center broadcast and, unless the app draws it itself, a
 * system notification with the icon and title the subclass gives.
 */
public abstract class PushMessageHandlerBase {
    protected Context context;
    protected int iconResourceId;

    public PushMessageHandlerBase(Context context, int iconResourceId) {
        this.context = context;
        this.iconResourceId = iconResourceId;
    }

    public PushMessageHandlerBase(Context context) {
        this(context, 0);
    }

    public abstract int notificationIcon();

    public abstract String notificationTitle();

    public boolean isCustomHandle() {
        return GPCNotificationMessageCenter.sharedInstance().getConfig().isCustomHandle(context);
    }

    /**
     * Returns true when the app has shown the message itself; then it only goes to the message
     * center.
     */
    public boolean generateNotification(Context context, String msg, String messageId, String appState,
                                        Class<?> launchActivity) {
        return false;
    }

    protected void processMessage(GPCPushMessage message) {
        if (message == null || !message.isTargetSource()) {
            return;
        }
        if (!generateNotification(context, message.getMsg(), message.getMessageId(),
                GPCMessageMarker.getAPPState(context), message.getLaunchActivity(context))) {
            message.notify(context, isCustomHandle(), notificationIcon(), notificationTitle());
        } else {
            message.sendToMessageCenter(context);
        }
    }
}

package com.garbelix.operations;

import android.app.Application;

import java.util.Map;

import org.json.JSONObject;

/**
 * A feature module of the operations SDK; OperationsSDK passes notifications and settings to each.
 */
public interface OperationsSDKModule {
    boolean didReceiveRemoteNotifications(Application application, JSONObject userInfo, OperationsSDKNotificationConfig config);

    boolean didReceiveRemoteNotifications(Application application, Map<String, String> userInfo, OperationsSDKNotificationConfig config);

    void setNotificationsEnabledInGame(boolean enabled);

    boolean didReceiveLinkOneMessage(int errorCode, String transaction);
}

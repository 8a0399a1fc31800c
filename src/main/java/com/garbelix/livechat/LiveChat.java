package com.garbelix.livechat;

import android.app.Application;
import android.content.Context;

import com.garbelix.operations.base.OperationsSDKBaseModule;
import com.garbelix.operations.notification.NotificationConfig;
import com.garbelix.operations.notification.SystemNotification;
import com.garbelix.operations.service.IMessageStateManager;

import org.json.JSONObject;

/**
 * The live chat's module: its pushes (payload key "m_livechat"). A chat keeps no message state
 * outside its page, so it has no message state manager.
 */
public class LiveChat extends OperationsSDKBaseModule {

    @Override
    public String payloadJsonKey() {
        return "m_livechat";
    }

    @Override
    public void processNotificationData(NotificationConfig config, JSONObject payload) {
    }

    @Override
    public void notification(Application context, NotificationConfig config) {
        SystemNotification.show(context, config);
    }

    @Override
    public IMessageStateManager messageStateManager(Context context) {
        return null;
    }

    @Override
    public boolean didReceiveLinkOneMessage(int errorCode, String transaction) {
        return false;
    }
}

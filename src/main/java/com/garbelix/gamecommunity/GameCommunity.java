/*
 * Plugs the game community into the operations SDK's module base: it names the payload key its
 * pushes are found under, shows each notification as a plain system notification, and counts new
 * messages through a MessageCountService built on the API helper's pull-new-message endpoint.
 */
package com.garbelix.gamecommunity;

import android.app.Application;
import android.content.Context;

import com.garbelix.operations.base.OperationsSDKBaseModule;
import com.garbelix.operations.notification.NotificationConfig;
import com.garbelix.operations.notification.SystemNotification;
import com.garbelix.operations.service.IMessageStateManager;
import com.garbelix.operations.service.MessageCountService;
import com.garbelix.operations.utils.APIHelperKt;

import org.json.JSONObject;

/**
 * The game community's module: its pushes (payload key "m_community") and its count of new messages.
 */
public class GameCommunity extends OperationsSDKBaseModule {

    @Override
    public String payloadJsonKey() {
        return "m_community";
    }

    /**
     * Reads nothing from the payload and leaves the config as it came.
     */
    @Override
    public void processNotificationData(NotificationConfig config, JSONObject payload) {
    }

    @Override
    public void notification(Application context, NotificationConfig config) {
        SystemNotification.show(context, config);
    }

    @Override
    public IMessageStateManager messageStateManager(Context context) {
        // Builds a new manager on each call, so state is shared only through the instance a caller
        // keeps.
        return new MessageCountService(context, APIHelperKt.getPullNewMessageApi());
    }

    @Override
    public boolean didReceiveLinkOneMessage(int errorCode, String transaction) {
        // Answers false for any error code and transaction.
        return false;
    }
}

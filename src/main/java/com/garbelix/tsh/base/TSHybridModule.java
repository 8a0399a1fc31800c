package com.garbelix.tsh.base;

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
 * The ticket service's module: pushes about ticket replies (payload key "m_tsh", with the ticket's
 * question_id) and the count of unread ticket messages.
 */
public class TSHybridModule extends OperationsSDKBaseModule {

    @Override
    public String payloadJsonKey() {
        return "m_tsh";
    }

    @Override
    public void processNotificationData(NotificationConfig config, JSONObject payload) {
        config.setTicketId(payload.optString("question_id"));
    }

    @Override
    public void notification(Application context, NotificationConfig config) {
        SystemNotification.show(context, config);
    }

    @Override
    public IMessageStateManager messageStateManager(Context context) {
        return new MessageCountService(context, APIHelperKt.unreadMessageCountApi());
    }

    @Override
    public boolean didReceiveLinkOneMessage(int errorCode, String transaction) {
        return false;
    }
}

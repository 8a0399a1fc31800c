/*
 * Base Firebase messaging service for an app to subclass. A message with a data payload is copied
 * into an Intent, five known keys into a Bundle, and handed to the subclass message handler.
 * Messages without data are ignored. New tokens are sent to the device service only once the SDK
 * modules are initialized; otherwise this callback does not send them.
 */
package com.garbelix.sdk.push;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.Map;

/**
 * Firebase FCM Notification Service
 *
 * <p>项目需新建一个Service去继承该类</p>
 */
public abstract class GPCFCMMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.d(TAG, "From: " + remoteMessage.getFrom());
        // Messages with an empty data map are not forwarded.
        if (remoteMessage.getData().size() > 0) {
            LogUtils.d(TAG, "Message data payload: " + remoteMessage.getData());
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            Map<String, String> data = remoteMessage.getData();
            // A key absent from the payload is stored as null in the bundle.
            bundle.putString("msg", data.get("msg"));
            bundle.putString("m_qid", data.get("m_qid"));
            bundle.putString("m_display", data.get("m_display"));
            bundle.putString("m_crm", data.get("m_crm"));
            bundle.putString("m_source", data.get("m_source"));
            intent.putExtras(bundle);

            GPCPushMessageHandler handler = getGPCPushMessageHandler();
            // If the subclass returns no handler, the message is dropped.
            if (handler != null) {
                handler.handle(intent);
            }
        }

    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        LogUtils.d(TAG, "onNewToken");
        // Before module initialization the token is only logged, not registered.
        if (ModulesManager.isInited()) {
            LogUtils.d(TAG, "isInited");
            MiscFactory.getMobileDeviceService(getApplicationContext()).register(GPCPushType.FCM.toString(), token);
        }
    }

    /**
     * 得到 Push 消息处理器
     */
    public abstract GPCPushMessageHandler getGPCPushMessageHandler();


}

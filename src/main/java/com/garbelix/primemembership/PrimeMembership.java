/*
 * Fits prime membership into the operations SDK's module base. It claims pushes under the payload
 * key "m_prime" and shows them as plain system notifications. It tracks message state through
 * ValvaVikServiceAGImpl.
 */
package com.garbelix.primemembership;

import android.app.Application;
import android.content.Context;

import com.garbelix.operations.base.OperationsSDKBaseModule;
import com.garbelix.operations.notification.NotificationConfig;
import com.garbelix.operations.notification.SystemNotification;
import com.garbelix.operations.service.IMessageStateManager;

import app.valvavik.service.ValvaVikServiceAGImpl;

import org.json.JSONObject;

/**
 * The prime membership's module: its pushes (payload key "m_prime") and the player's membership
 * profile, read through the API gateway.
 */
public class PrimeMembership extends OperationsSDKBaseModule {

    @Override
    public String payloadJsonKey() {
        return "m_prime";
    }

    /**
     * Nothing is read from the payload here.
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
        // Each call makes a new state manager for the given context.
        return new ValvaVikServiceAGImpl(context);
    }

    @Override
    public boolean didReceiveLinkOneMessage(int errorCode, String transaction) {
        // Returns false for every error code and transaction.
        return false;
    }
}

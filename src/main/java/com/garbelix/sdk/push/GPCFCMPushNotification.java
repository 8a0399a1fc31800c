/*
 * Push provider backed by Firebase Cloud Messaging. The constructor subscribes to token-refresh
 * notifications and asks Firebase for the instance id; when that completes successfully, the token
 * is written into registrationId. fetchToken returns that stored token if present, and otherwise
 * asks Firebase synchronously. A refresh notification only updates the stored token; registration
 * happens on the next register call. Support depends on Google Play services being available.
 */
package com.garbelix.sdk.push;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

/**
 * Firebase FCM
 */
public class GPCFCMPushNotification extends BasePushNotification implements GPCNotificationCenter.Observer {
    private static final String TAG = "FCMPush";

    public GPCFCMPushNotification(Context context) {
        super(context);
        ModulesManager.notificationCenter().addObserver("fcm_token_refresh", this);
        // The result arrives asynchronously and may come before or after initialize; if it comes
        // later, fetchToken falls back to the synchronous getToken.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Exception exception = task.getException();
                            LogUtils.e(TAG, "getInstanceId failed", exception);
                            return;
                        }
                        // A successful task with a null result leaves registrationId unchanged.
                        if (task.getResult() == null) {
                            LogUtils.e(TAG, "InstanceIdResult result is null!");
                            return;
                        }
                        // Get new Instance ID token
                        registrationId = task.getResult().getToken();
                        LogUtils.d(TAG, "getInstanceId:" + registrationId);
                    }
                });
        // A second instance id request is made only to attach a failure logger.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        LogUtils.e(TAG, "OnFailureListener", exception);
                    }
                });
    }

    /**
     * A token refresh sets the token from its object; other notifications go to the base handler.
     */
    @Override
    public void onNotification(GPCNotification notification) {
        if (!"fcm_token_refresh".equals(notification.getName())) {
            super.onNotification(notification);
            return;
        }
        // The notification object must be a String; any other type throws ClassCastException here.
        this.registrationId = (String) notification.getObject();
    }

    @Override
    public boolean isSupported() {
        boolean supported = true;
        int resultCode;
        try {
            // Anything other than SUCCESS, such as a missing or outdated Play services APK, marks
            // FCM unsupported.
            resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            // disable fcm
            resultCode = ConnectionResult.SERVICE_INVALID;
        }
        if (resultCode != ConnectionResult.SUCCESS) {
            LogUtils.w(TAG, "This device FCM is not supported. No valid Google Play Services APK found");
            supported = false;

        }
        return supported;
    }

    @Override
    protected String fetchToken() {
        // A token already set by the async request or a refresh notification is preferred over the
        // synchronous call.
        if (TextUtils.isEmpty(this.registrationId)) {
            String token = null;
            try {
                token = FirebaseInstanceId.getInstance().getToken();
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
            // Null when the call throws; the base class then skips registration.
            return token;
        }
        return this.registrationId;
    }

    @Override
    protected String getPushTypeName() {
        return GPCPushType.FCM.toString();
    }

    @Override
    public void onUninitialized() {
        // Teardown only removes the refresh observer; the Firebase token is left unchanged.
        ModulesManager.notificationCenter().removeObserver("fcm_token_refresh", this);
    }

    @Override
    protected void initializeFromSession() {
        // Initializes with the user id of the current session.
        String iggId = GPCSessionManager.sharedInstance().currentSession().getIGGId();
        initialize(iggId);
    }
}

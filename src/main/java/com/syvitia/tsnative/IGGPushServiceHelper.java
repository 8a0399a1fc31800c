/*
 * Starts and stops two push notification back ends through static methods. The last started
 * instance of each is kept in a static field so that the matching stop method can reach it. The
 * ADM path registers a broadcast receiver and reports to the callback when a service state
 * arrives. The GeTui path reports success right after initializing.
 */
package com.syvitia.tsnative;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syvitia.sdk.push.IGGADMPushNotification;
import com.syvitia.sdk.push.IGGGeTuiPushNotification;
import com.syvitia.tsnative.common.utils.IGGLogUtils;

/**
 * 注册push服务.
 */
public class IGGPushServiceHelper {
    public interface IGGPushServerRegisterCallback{
        void onRegisterFinish();
        void onRegisterFail();
    }
    private static IGGADMPushNotification admNotification;
    private static IGGGeTuiPushNotification getuiNotification;
    /**
     * Throws NullPointerException for an empty clientId or a null callback before doing anything
     * else. On a device where isSupported is false it returns without calling either callback.
     */
    public static final void startADMPushServer(Context context, String clientId, final IGGPushServerRegisterCallback callback) {
        if (TextUtils.isEmpty(clientId) || callback == null) {
            throw new NullPointerException("param not be null or empty!");
        }
        admNotification = new IGGADMPushNotification(context);
        if (!admNotification.isSupported()) {
            return;
        }
        admNotification.initialize(clientId);
        admNotification.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // State 1 calls onRegisterFinish and -1 calls onRegisterFail; any other value is
                // only logged. Each matching broadcast calls the callback again.
                int state = intent.getExtras().getInt("com.syvitia.sdk.push.PUSH_SERVICE_STATE");
                IGGLogUtils.printInfo("state:" + state);
                if (1 == state) {
                    callback.onRegisterFinish();

                } else if (-1 == state) {
                    callback.onRegisterFail();
                }
            }
        });
    }
    /**
     * Does nothing if startADMPushServer never ran.
     */
    public static final void stopADMPushServer()
    {
        if (admNotification != null) {
            admNotification.uninitialize();
        }
    }
    /**
     * onRegisterFinish is called right after initialize, without waiting for any registration
     * result; onRegisterFail is never called on this path.
     */
    public static final void startGeTuiPushServer(Context context, String clientId, final IGGPushServerRegisterCallback callback) {
        if (TextUtils.isEmpty(clientId) || callback == null) {
            throw new NullPointerException("param not be null or empty!");
        }
        getuiNotification = new IGGGeTuiPushNotification(context);
        getuiNotification.initialize(clientId);
        callback.onRegisterFinish();

    }
    public static final void stopGeTuiPushServer()
    {
        if (getuiNotification != null) {
            getuiNotification.uninitialize();
        }
    }
}

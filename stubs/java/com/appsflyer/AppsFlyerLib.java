// Stand-in for the AppsFlyer SDK: nothing is sent anywhere, each call is written to the log (tag "AppsFlyer").
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private String customerUserId;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setDebugLog(boolean debugLog) {
    }

    /**
     * The listener is dropped, so no conversion or attribution callback ever fires, unlike
     * AppsFlyer.
     */
    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public void start(Context context) {
        Log.i(TAG, "start " + devKey + " " + customerUserId);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, eventName + " " + eventValues);
    }
}

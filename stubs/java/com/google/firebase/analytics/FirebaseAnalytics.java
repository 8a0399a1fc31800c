// Stand-in for Firebase Analytics: nothing is sent anywhere, each event is written to the log (tag "FirebaseAnalytics").
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    /**
     * A fresh id each process start, where Firebase keeps the app instance id across launches.
     */
    private final String appInstanceId = UUID.randomUUID().toString().replace("-", "");

    public static class Param {
        public static final String METHOD = "method";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, name + " " + params);
    }

    public Task<String> getAppInstanceId() {
        return new Task<>(appInstanceId, null);
    }
}

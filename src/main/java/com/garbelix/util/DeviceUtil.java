package com.garbelix.util;

import android.app.ActivityManager;
import android.content.Context;

public class DeviceUtil {

    /**
     * Whether the app has a task (an activity stack) open, in front or behind.
     */
    public static boolean isAPPRun(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return !manager.getAppTasks().isEmpty();
    }
}

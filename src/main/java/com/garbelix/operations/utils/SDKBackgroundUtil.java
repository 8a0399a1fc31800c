package com.garbelix.operations.utils;

import android.content.Context;

/**
 * Foreground check from the count of started activities that OperationsSDKApplication keeps.
 */
public class SDKBackgroundUtil {

    private static volatile int count = 0;

    public static void setCount(int startedActivities) {
        count = startedActivities;
    }

    public static boolean isAppInForeground(Context context) {
        return count > 0;
    }
}

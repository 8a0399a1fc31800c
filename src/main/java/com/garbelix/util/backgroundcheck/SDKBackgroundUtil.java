/*
 * Reports whether the process named after the package is at IMPORTANCE_FOREGROUND; another
 * importance, a null list or no match gives false.
 */
package com.garbelix.util.backgroundcheck;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Whether the app's process is the one the user sees.
 */
public class SDKBackgroundUtil {

    public static boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the exact package name matches, so separate processes such as pkg:remote
                // are skipped, and the first match decides.
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}

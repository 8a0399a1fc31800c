package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.push.GPCNotificationMessageCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's shared parts. GPCSDKFundamental creates them (onCreate) and starts them with a
 * configuration (onPreInit, onAsyncInit, onInitFinish); the notification center is there from the start.
 */
public class ModulesManager {
    private static final GPCNotificationCenter notificationCenter = new GPCNotificationCenter();
    private static final List<Module> modules = new ArrayList<>();
    private static DataCenterModule dataCenterModule;
    private static PathModule pathModule;
    private static ServiceFactory serviceFactory;
    private static Context context;
    private static boolean inited;

    public static synchronized void onCreate() {
        modules.clear();
        modules.add(dataCenterModule = new DataCenterModule());
        modules.add(pathModule = new PathModule());
        modules.add(GPCNotificationMessageCenter.sharedInstance());
        serviceFactory = new ServiceFactory();
    }

    public static synchronized void onPreInit(Context context, GPCConfiguration configuration) {
        ModulesManager.context = context.getApplicationContext();
        for (Module module : modules) {
            module.onPreInit(ModulesManager.context, configuration);
        }
        inited = true;
    }

    public static synchronized void onAsyncInit() {
        for (Module module : modules) {
            module.onAsyncInit();
        }
    }

    public static synchronized void onInitFinish() {
        for (Module module : modules) {
            module.onInitFinish();
        }
    }

    public static synchronized void onGameIdChange(String oldGameId, String newGameId) {
        for (Module module : modules) {
            module.onGameIdChange(oldGameId, newGameId);
        }
    }

    public static synchronized void onDestroy() {
        for (Module module : modules) {
            module.onDestroy();
        }
        inited = false;
    }

    public static boolean isInited() {
        return inited;
    }

    public static Context getContext() {
        return context;
    }

    public static GPCNotificationCenter notificationCenter() {
        return notificationCenter;
    }

    public static DataCenterModule dataCenterModule() {
        return dataCenterModule;
    }

    public static PathModule pathModule() {
        return pathModule;
    }

    public static ServiceFactory serviceFactory() {
        return serviceFactory;
    }
}

package com.garbelix.operations.migrate.utils.modules;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.notification.NotificationCenter;
import com.garbelix.operations.migrate.service.helper.prefixengine.ServiceURLBuilderManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The operations SDK's shared parts. OperationsSDK creates them (onCreate) and takes them through
 * their start stages; the notification center is there from the start.
 */
public class ModulesManager {
    private static final NotificationCenter notificationCenter = new NotificationCenter();
    private static final DataCenterModule dataCenterModule = new DataCenterModule();
    private static final List<Module> modules = new ArrayList<>();
    private static ServiceURLBuilderManager serviceURLBuilderManager;
    private static ServiceFactory serviceFactory;
    private static Context context;
    private static boolean inited;

    public static synchronized void onCreate() {
        modules.clear();
        modules.add(serviceURLBuilderManager = new ServiceURLBuilderManager());
    }

    public static synchronized void onPreInit(Context context, Configuration configuration) {
        ModulesManager.context = context;
        serviceFactory = new ServiceFactory(configuration, serviceURLBuilderManager);
        for (Module module : modules) {
            module.onPreInit(context, configuration);
        }
    }

    public static synchronized void onAsyncInit() {
        for (Module module : modules) {
            module.onAsyncInit();
        }
    }

    public static synchronized void onInitSDKFinish() {
        for (Module module : modules) {
            module.onInitFinish();
        }
        inited = true;
    }

    public static boolean isInited() {
        return inited;
    }

    public static Context getContext() {
        return context;
    }

    public static NotificationCenter notificationCenter() {
        return notificationCenter;
    }

    public static DataCenterModule dataCenterModule() {
        return dataCenterModule;
    }

    public static ServiceURLBuilderManager serviceURLBuilderManager() {
        return serviceURLBuilderManager;
    }

    public static ServiceFactory serviceFactory() {
        return serviceFactory;
    }
}

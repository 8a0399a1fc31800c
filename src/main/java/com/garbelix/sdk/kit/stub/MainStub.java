package com.garbelix.sdk.kit.stub;

import android.app.Application;

import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.sdk.push.GPCPushStartup;
import com.garbelix.util.LogUtils;

/**
 * One set-up of the SDK and its modules, from initialize() to onDestroy().
 */
public class MainStub {
    private static final String TAG = "MainStub";
    private Modules modules;
    private GPCPushStartup pushStartup;

    public void onCreate(Application application) {
        modules = new Modules(application);
        pushStartup = new GPCPushStartup(application);
    }

    public Modules getModules() {
        return modules;
    }

    /**
     * Called by Kungfu.startup() once the player has logged in.
     */
    public void onStartUp(GPCConfigurationProvider provider) {
        LogUtils.i(TAG, "start up " + provider.getGameId());
        pushStartup.onStartUp();
    }

    public void onDestroy() {
        modules.onDestroy();
        modules = null;
        pushStartup.onDestroy();
    }
}

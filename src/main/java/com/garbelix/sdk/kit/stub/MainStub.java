package com.garbelix.sdk.kit.stub;

import android.app.Application;

import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.util.LogUtils;

/**
 * One set-up of the SDK and its modules, from initialize() to onDestroy().
 */
public class MainStub {
    private static final String TAG = "MainStub";
    private Modules modules;

    public void onCreate(Application application) {
        modules = new Modules(application);
    }

    public Modules getModules() {
        return modules;
    }

    /**
     * Called by Kungfu.startup() once the player has logged in.
     */
    public void onStartUp(GPCConfigurationProvider provider) {
        LogUtils.i(TAG, "start up " + provider.getGameId());
    }

    public void onDestroy() {
        modules.onDestroy();
        modules = null;
    }
}

/*
 * Drives the SDK's start-up and shutdown through ModulesManager's lifecycle hooks. initialize()
 * builds the configuration and makes it current. It then runs the module hooks in order: pre-init,
 * async-init and init-finished. Last, it loads the primary app config and passes the listener
 * either the loaded config with server time or a backup with device time. setGameId() changes the
 * game id in the current configuration and tells the modules both the old and the new id.
 */
package com.garbelix.sdk;

import android.app.Application;

import androidx.annotation.NonNull;

import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.bean.GPCPrimaryAppConfigBackup;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.GPCAppConfigService;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

/**
 * Starts the SDK: makes the configuration current, starts the modules and loads the app config.
 */
public class GPCSDKFundamental {
    private static final String TAG = "GPCSDKFundamental";

    public interface GPCSDKInitFinishedListener {
        void onInitialized(GPCPrimaryAppConfig primaryConfig, @NonNull GPCEasternStandardTime current);

        void onFailback(GPCPrimaryAppConfigBackup appConfigBackup, @NonNull GPCEasternStandardTime current);
    }

    public void onCreate() {
        ModulesManager.onCreate();
    }

    /**
     * @param initialParam the name of the app config to load
     */
    public void initialize(Application application, GPCConfigurationBuilder builder, String initialParam,
                           final GPCSDKInitFinishedListener listener) {
        GPCConfiguration configuration = builder.build();
        // The configuration is made current before the modules start, so hooks that read
        // GPCConfigurationManager see the new values.
        GPCConfigurationManager.sharedInstance().setConfiguration(configuration);
        ModulesManager.onPreInit(application, configuration);
        ModulesManager.onAsyncInit();
        ModulesManager.onInitFinish();
        // The app config is requested only after all three module hooks have returned.
        new GPCAppConfigService().loadPrimaryConfig(initialParam, new GPCAppConfigService.PrimaryAppConfigListener() {
            @Override
            public void onAppConfigLoadFinished(GPCPrimaryAppConfig primaryAppConfig, GPCEasternStandardTime serverTime) {
                listener.onInitialized(primaryAppConfig, serverTime);
            }

            @Override
            public void onAppConfigLoadFailed(GPCPrimaryAppConfigBackup appConfigBackup, GPCEasternStandardTime deviceTime, @NonNull GPCException ex) {
                // A failed load is logged as a warning and still reported to the listener, as a
                // fall-back to the backup config and device time.
                LogUtils.w(TAG, "app config not loaded: " + ex);
                listener.onFailback(appConfigBackup, deviceTime);
            }
        });
    }

    public void setGameId(String gameId) {
        // Writes into the current configuration object itself. The old id is read first so that
        // the modules receive both ids.
        GPCConfiguration configuration = GPCConfigurationManager.sharedInstance().configuration();
        String oldGameId = configuration.gameId;
        configuration.gameId = gameId;
        ModulesManager.onGameIdChange(oldGameId, gameId);
    }

    public void onDestroy() {
        ModulesManager.onDestroy();
    }
}

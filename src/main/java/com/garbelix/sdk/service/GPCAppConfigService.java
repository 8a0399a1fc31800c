/*
 * Fetches the named app config as JSON, trying the addresses in ADDRESSES order; each further try
 * is a new load call made from the previous callback. On success it parses the config and the
 * server time, stores a backup record (document, node, source, time) in "gpc_app_config" under
 * "gameId/name", posts the notification and calls onAppConfigLoadFinished. When the last address
 * fails, the listener gets the stored backup or null, the device time and the last error.
 */
package com.garbelix.sdk.service;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.bean.GPCPrimaryAppConfigBackup;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.garbelix.sdk.service.appconf.AppConfMatcher;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.service.request.general.LegacyServiceClient;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the game's app config from the config service: its static address first, then its
 * standby address. A loaded config is kept as the backup for its game and name and posted as
 * "primary_app_config_notification".
 */
public class GPCAppConfigService {
    private static final String TAG = "GPCAppConfigService";
    /**
     * The order is the order of tries: the static address at index 0, then the standby address.
     */
    private static final GPCSDKConstant.CDNType[] ADDRESSES = {
            GPCSDKConstant.CDNType.STATIC_ADDRESS, GPCSDKConstant.CDNType.SND_ADDRESS};

    public interface PrimaryAppConfigListener {
        void onAppConfigLoadFinished(GPCPrimaryAppConfig primaryAppConfig, GPCEasternStandardTime serverTime);

        /**
         * @param appConfigBackup the game's backup, or null
         * @param deviceTime      the device's time
         * @param ex              the last address's error ("4000", "6000", or "5001" for an unreadable answer)
         */
        void onAppConfigLoadFailed(GPCPrimaryAppConfigBackup appConfigBackup, GPCEasternStandardTime deviceTime, @NonNull GPCException ex);
    }

    public void loadPrimaryConfig(String name, PrimaryAppConfigListener listener) {
        // Starts at index 0 of ADDRESSES.
        load(name, 0, listener);
    }

    private void load(final String name, final int address, final PrimaryAppConfigListener listener) {
        GPCConfiguration configuration = GPCConfigurationManager.sharedInstance().configuration();
        // The storage key, e.g. "1001/main" for game 1001 and config name "main".
        final String key = configuration.getGameId() + "/" + name;
        final GPCSDKConstant.CDNType source = ADDRESSES[address];
        final String url = new AppConfMatcher(configuration, name, GPCSDKConstant.GPCAppConfigContentFormat.JSON, source).URL();
        new LegacyServiceClient().getRequest(url, null, (HTTPRequestHeadersDelegate) null, new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(GPCException error, Integer retCode, String data) {
                if (error.isNone()) {
                    try {
                        // The host of the URL that answered becomes the config's node.
                        GPCPrimaryAppConfig config = GPCPrimaryAppConfig.fromJson(data, Uri.parse(url).getHost(), source);
                        GPCEasternStandardTime serverTime = new GPCEasternStandardTime();
                        // server_time is in seconds; if it is missing, the JSONException makes
                        // this address count as failed with "5001" and the next one is tried.
                        serverTime.initWithTimestampOfSecond(new JSONObject(data).getLong("server_time"));
                        // Same record shape that backup() reads back; it is written before the
                        // notification and the listener run.
                        storage().writeString(key, new JSONObject().put("document", data).put("node", config.getNode())
                                .put("source", source.name()).put("time", System.currentTimeMillis()).toString());
                        ModulesManager.notificationCenter().postNotification(new GPCNotification(
                                "primary_app_config_notification", new LoadedPrimaryAppConfigEvent(config)));
                        listener.onAppConfigLoadFinished(config, serverTime);
                        return;
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "unreadable app config from " + url, e);
                        error = GPCException.exception("5001");
                    }
                }
                LogUtils.w(TAG, "app config not loaded from " + url + ": " + error);
                // With the two addresses: a failure at index 0 calls load with index 1; a failure
                // at index 1 gives 2 < 2, false, so the listener is told of the failure.
                if (address + 1 < ADDRESSES.length) {
                    load(name, address + 1, listener);
                    return;
                }
                GPCEasternStandardTime deviceTime = new GPCEasternStandardTime();
                // Milliseconds divided by 1000, because the time object takes seconds.
                deviceTime.initWithTimestampOfSecond(System.currentTimeMillis() / 1000);
                listener.onAppConfigLoadFailed(backup(key), deviceTime, error);
            }
        });
    }

    /**
     * A new LocalStorage over the same name on each call; writes and reads meet in the same
     * storage.
     */
    private static LocalStorage storage() {
        return new LocalStorage(ModulesManager.getContext(), "gpc_app_config");
    }

    private static GPCPrimaryAppConfigBackup backup(String key) {
        String stored = storage().readString(key);
        // An empty stored string means this game and name have no backup.
        if (stored.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            GPCPrimaryAppConfigBackup backup = new GPCPrimaryAppConfigBackup();
            // Rebuilt from the stored document, node and source name, the same inputs the loaded
            // config was made from.
            backup.appConf = GPCPrimaryAppConfig.fromJson(json.getString("document"), json.getString("node"),
                    GPCSDKConstant.CDNType.valueOf(json.getString("source")));
            // The time of the backup in milliseconds, as written at load time.
            backup.backupsTimeStamp = json.getLong("time");
            return backup;
        } catch (JSONException e) {
            LogUtils.e(TAG, "unreadable backup " + key, e);
            return null;
        }
    }
}

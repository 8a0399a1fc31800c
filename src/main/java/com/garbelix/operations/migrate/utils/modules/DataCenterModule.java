package com.garbelix.operations.migrate.utils.modules;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Ids of this device as the operations SDK sends them.
 */
public class DataCenterModule {

    /**
     * The device's guest id, made once and kept; "" before the SDK has a context.
     */
    public String getGuestDeviceId() {
        return storedId(ModulesManager.getContext(), "udid");
    }

    public static synchronized String storedId(Context context, String key) {
        if (context == null) {
            return "";
        }
        SharedPreferences preferences = context.getSharedPreferences("opssdk_ids", Context.MODE_PRIVATE);
        String id = preferences.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(key, id).apply();
        }
        return id;
    }
}

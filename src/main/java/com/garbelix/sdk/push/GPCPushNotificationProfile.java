package com.garbelix.sdk.push;

import android.content.Context;

import com.garbelix.util.LocalStorage;

/**
 * Push settings of this device: the custom-handle flag and the id last registered with the device
 * service.
 */
public class GPCPushNotificationProfile extends GPCPushStorageService {
    private static final String REG_ID = "regId";
    private LocalStorage storage;

    public GPCPushNotificationProfile(Context context) {
        super(context);
        storage = new LocalStorage(context, "push_notification_profile");
    }

    public String currentRegId() {
        return storage.readString(REG_ID);
    }

    public void updateRegId(String regId) {
        storage.writeString(REG_ID, regId);
    }
}

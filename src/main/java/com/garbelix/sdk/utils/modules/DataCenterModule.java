package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.util.LocalStorage;

import java.util.UUID;

/**
 * Ids of this device and run: the device register id (made once, kept across runs) and the session
 * id (new at every SDK start).
 */
public class DataCenterModule implements Module {
    private static String sessionId;
    private DeviceRegisterId deviceRegisterId;

    /**
     * The device's id as registered with the maker; its guest form is the device's guest login id.
     */
    public static class DeviceRegisterId {
        private final String id;

        DeviceRegisterId(String id) {
            this.id = id;
        }

        public String toGuestDeviceId() {
            return id;
        }
    }

    public static String getSessionId() {
        return sessionId;
    }

    public DeviceRegisterId getDeviceRegisterId() {
        return deviceRegisterId;
    }

    public String getGuestDeviceId() {
        return deviceRegisterId.toGuestDeviceId();
    }

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        LocalStorage storage = new LocalStorage(context, "gpc_data_center");
        String id = storage.readString("device_register_id");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            storage.writeString("device_register_id", id);
        }
        deviceRegisterId = new DeviceRegisterId(id);
        sessionId = UUID.randomUUID().toString();
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {
    }

    @Override
    public void onIGXIdChange(String oldIgxId, String newIgxId) {
    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {
    }

    @Override
    public void onDestroy() {
    }
}

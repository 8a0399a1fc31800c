/*
 * A guest whose identifier is the device id from the data center module, read again on every call.
 * It cannot be set, and its readable form falls back to an empty string.
 */
package com.garbelix.sdk.account;

import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

public class GPCDeviceGuest extends GPCGuest {
    public static final String TAG = "GPCDeviceGuest";

    @Override
    public String getReadableIdentifier() {
        try {
            return this.getIdentifier();
        } catch (Exception e) {
        }

        // Reached when getIdentifier throws for any reason, including when the device id is null.
        return "";
    }

    @Override
    public String getIdentifier() throws Exception {
        String device = ModulesManager.dataCenterModule().getGuestDeviceId();
        if(device == null) {
            throw new Exception("getIdentifier return NULL");
        }

        return device;
    }

    @Override
    public void setIdentifier(String identifier) throws Exception {
        LogUtils.w(TAG, "setIdentifier is not supported in DeviceGuest");
    }
}

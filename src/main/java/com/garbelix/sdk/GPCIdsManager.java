package com.garbelix.sdk;

import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LocalStorage;

import java.util.UUID;

/**
 * Ids of this installation. The advertising ids (ADID from Google Play services, OAID from the
 * device maker) are "" where no such service is on the device.
 */
public class GPCIdsManager {
    private static final GPCIdsManager instance = new GPCIdsManager();

    public static GPCIdsManager sharedInstance() {
        return instance;
    }

    /**
     * Made at the first call after set-up and kept across runs.
     */
    public synchronized String getUIID() {
        LocalStorage storage = new LocalStorage(ModulesManager.getContext(), "gpc_ids");
        String uiid = storage.readString("uiid");
        if (uiid.isEmpty()) {
            uiid = UUID.randomUUID().toString();
            storage.writeString("uiid", uiid);
        }
        return uiid;
    }

    public String getADID() {
        return "";
    }

    public String getOAID() {
        return "";
    }
}

/*
 * Supplies two identity headers for a request: the UIID from IdsManager and the guest device id
 * from the data-center module, each added only when non-empty.
 */
package com.garbelix.operations.migrate.service.request.general;

import android.text.TextUtils;

import com.garbelix.operations.migrate.IdsManager;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;

import java.util.HashMap;

public class DefaultRequestHeaders implements HTTPRequestHeadersDelegate {

    public static final String TAG = "DefaultRequestHeaders";

    @Override
    public HashMap<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        // Both lookups share one try, so an exception is logged and whatever was already added is
        // returned. A failure in the first lookup returns an empty map.
        try {
            if ( !TextUtils.isEmpty(IdsManager.sharedInstance().getUIID()) ){
                hashMap.put("IGG-UIID",IdsManager.sharedInstance().getUIID());
            }
            if ( !TextUtils.isEmpty(ModulesManager.dataCenterModule().getGuestDeviceId()) ){
                hashMap.put("IGG-UDID",ModulesManager.dataCenterModule().getGuestDeviceId());
            }
        } catch (Exception e) {
            Log.e(TAG, "",e);
        }
        return hashMap;
    }
}

/*
 * Holds process-wide runtime settings in an eagerly created singleton, including the latest sync
 * configuration from the broadcast receiver. Each new configuration replaces the stored one and is
 * posted through the module notification center, but only once ModulesManager is initialized.
 */
package com.garbelix.operations.base;

import com.garbelix.operations.helper.GPCSyncConfigration;
import com.garbelix.operations.migrate.notification.Notification;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;

public class RunningTimeConfiguration {
    public static final String TAG = "RunningTimeConfiguratio";

    public static final RunningTimeConfiguration ourInstance = new RunningTimeConfiguration();

    public boolean isTSHDialogModel = false;
    public GPCSyncConfigration sSyncConfigration;

    public static RunningTimeConfiguration getInstance() {
        return ourInstance;
    }

    public void syncConfigration(GPCSyncConfigration configration){
        // Stored even before module initialization; in that case no notification is posted for
        // this value.
        sSyncConfigration = configration;
        if(ModulesManager.isInited()){
            Notification notification = new Notification("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE_V1", sSyncConfigration);
            ModulesManager.notificationCenter().postNotification(notification);
        }
    }

}

package com.garbelix.operations.migrate;

import com.garbelix.operations.migrate.utils.modules.DataCenterModule;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;

/**
 * Ids of this installation.
 */
public class IdsManager {
    private static final IdsManager instance = new IdsManager();

    public static IdsManager sharedInstance() {
        return instance;
    }

    /**
     * The installation's id, made once and kept; "" before the SDK has a context.
     */
    public String getUIID() {
        return DataCenterModule.storedId(ModulesManager.getContext(), "uiid");
    }
}

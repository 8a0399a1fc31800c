package com.garbelix.sdk.utils.factory;

import android.content.Context;

import com.garbelix.sdk.account.service.AccountService;
import com.garbelix.sdk.account.service.AccountServiceImpl;
import com.garbelix.sdk.push.service.MobileDeviceService;
import com.garbelix.sdk.utils.modules.ModulesManager;

/**
 * Creates the SDK's services; each area adds the getter of its own.
 */
public class MiscFactory {
    public static AccountService getAccountService() {
        return new AccountServiceImpl();
    }

    public static MobileDeviceService getMobileDeviceService(Context context) {
        return new MobileDeviceService(context);
    }

    /**
     * Needs the modules set up.
     */
    public static MobileDeviceService getDeviceService() {
        return new MobileDeviceService(ModulesManager.getContext());
    }
}

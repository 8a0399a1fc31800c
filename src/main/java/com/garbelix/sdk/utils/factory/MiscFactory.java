package com.garbelix.sdk.utils.factory;

import com.garbelix.sdk.account.service.AccountService;
import com.garbelix.sdk.account.service.AccountServiceImpl;

/**
 * Creates the SDK's services; each area adds the getter of its own.
 */
public class MiscFactory {
    public static AccountService getAccountService() {
        return new AccountServiceImpl();
    }
}

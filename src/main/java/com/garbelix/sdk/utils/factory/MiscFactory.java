package com.garbelix.sdk.utils.factory;

import android.content.Context;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.service.AccountService;
import com.garbelix.sdk.account.service.AccountServiceImpl;
import com.garbelix.sdk.agreementsigning.service.AgreementSigningService;
import com.garbelix.sdk.agreementsigning.service.AgreementSigningServiceImpl;
import com.garbelix.sdk.apprating.service.AppRatingService;
import com.garbelix.sdk.apprating.service.AppRatingServiceImpl2;
import com.garbelix.sdk.apprating.url.AppRatingUrlProvider;
import com.garbelix.sdk.push.service.MobileDeviceService;
import com.garbelix.sdk.realname.helper.RealNameVerificationCacheService;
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

    public static AgreementSigningService getAgreementSigningService(String gameId, String secretKey) {
        return new AgreementSigningServiceImpl(gameId, secretKey);
    }

    public static AppRatingService getAppRatingService() {
        return new AppRatingServiceImpl2(new AppRatingUrlProvider(GPCConfigurationManager.sharedInstance().configuration()));
    }

    public static RealNameVerificationCacheService getRealNameVerificationCacheService() {
        return new RealNameVerificationCacheService();
    }
}

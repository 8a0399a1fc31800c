package com.garbelix.sdk.kit.stub;

import android.app.Activity;
import android.app.Application;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuideline;
import com.garbelix.sdk.payment.GPCPayment;
import com.garbelix.sdk.utils.modules.ModulesManager;

/**
 * The SDK's feature modules of one set-up, as Kungfu hands them out; each area adds the getter of
 * its own.
 */
public class Modules {
    private final Application application;
    private GPCLogin login;
    private GPCAccountManagementGuideline accountManagementGuideline;
    private GPCPayment inAppPurchase;

    Modules(Application application) {
        this.application = application;
    }

    /**
     * A new in-app purchase of the current account replaces the prepared one; Google Play is the
     * only payment type.
     */
    public void prepareInAppPurchase(Activity activity, GPCSDKConstant.PaymentType paymentType, GPCPayment.GPCPurchaseListener listener) {
        if (inAppPurchase != null) {
            inAppPurchase.destroy();
        }
        inAppPurchase = new GPCPayment(activity, GPCConfigurationManager.sharedInstance().configuration().getGameId(),
                GPCSessionManager.sharedInstance().currentSession().getIGGId(), true);
        inAppPurchase.initialize(listener);
    }

    public GPCPayment getInAppPurchase() {
        return inAppPurchase;
    }

    public synchronized GPCLogin getLogin() {
        if (login == null) {
            login = new GPCLogin(application);
        }
        return login;
    }

    public synchronized GPCAccountManagementGuideline getAccountManagementGuideline() {
        if (accountManagementGuideline == null) {
            accountManagementGuideline = new GPCAccountManagementGuideline(getLogin());
        }
        return accountManagementGuideline;
    }

    /**
     * The login stops observing the session notifications of a later set-up.
     */
    synchronized void onDestroy() {
        if (login != null) {
            ModulesManager.notificationCenter().removeObserver("session_has_been_expired", login);
        }
    }
}

/*
 * Holds the feature modules of one Application. Six modules are built with the object and never
 * replaced. Login, account guideline, translator and in-game reporting are built on first request,
 * and agreement signing is rebuilt when its inform type changes. App rating is built anew on each
 * call, and the purchase module on each prepare. The guideline shares the login instance, and
 * onDestroy only detaches that login from session-expired notifications.
 */
package com.garbelix.sdk.kit.stub;

import android.app.Activity;
import android.app.Application;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuideline;
import com.garbelix.sdk.agreementsigning.GPCAgreementSigning;
import com.garbelix.sdk.apprating.GPCAppRating;
import com.garbelix.sdk.apprating.bean.GPCAppRatingStatus;
import com.garbelix.sdk.compliance.GPCCompliance;
import com.garbelix.sdk.eventcollection.GPCEventCollection;
import com.garbelix.sdk.eventcollection.GPCExperimentalEventCollection;
import com.garbelix.sdk.incident.GPCIncidentCollector;
import com.garbelix.sdk.ingamereporting.GPCInGameReporting;
import com.garbelix.sdk.payment.GPCPayment;
import com.garbelix.sdk.risk.GPCRiskManagement;
import com.garbelix.sdk.storage.GPCStorage;
import com.garbelix.sdk.translate.GPCTranslator;
import com.garbelix.sdk.utils.modules.ModulesManager;

/**
 * The SDK's feature modules of one set-up, as Kungfu hands them out; each area adds the getter of
 * its own.
 */
public class Modules {
    /**
     * Used only to build the login module.
     */
    private final Application application;
    private GPCLogin login;
    private GPCAccountManagementGuideline accountManagementGuideline;
    private GPCAgreementSigning agreementSigning;
    private GPCTranslator translator;
    private GPCInGameReporting inGameReporting;
    /**
     * Null until prepareInAppPurchase runs, so getInAppPurchase returns null before that.
     */
    private GPCPayment inAppPurchase;

    /**
     * Package-private, so only code in this package, such as MainStub, builds it.
     */
    Modules(Application application) {
        this.application = application;
    }

    /**
     * Built once with each Modules object and kept for its lifetime.
     */
    private final GPCStorage storage = new GPCStorage();
    private final GPCCompliance compliance = new GPCCompliance();
    private final GPCIncidentCollector incidentCollector = new GPCIncidentCollector();
    private final GPCRiskManagement riskManagement = new GPCRiskManagement();
    private final GPCEventCollection eventCollection = new GPCEventCollection();
    private final GPCExperimentalEventCollection experimentalEventCollection = new GPCExperimentalEventCollection();

    public GPCEventCollection getEventCollection() {
        return eventCollection;
    }

    public GPCExperimentalEventCollection getExperimentalEventCollection() {
        return experimentalEventCollection;
    }

    public GPCStorage getStorage() {
        return storage;
    }

    public GPCCompliance getCompliance() {
        return compliance;
    }

    public GPCIncidentCollector getIncidentCollector() {
        return incidentCollector;
    }

    public GPCRiskManagement getRiskManagement() {
        return riskManagement;
    }

    /**
     * A new in-app purchase of the current account replaces the prepared one; Google Play is the
     * only payment type.
     */
    public void prepareInAppPurchase(Activity activity, GPCSDKConstant.PaymentType paymentType, GPCPayment.GPCPurchaseListener listener) {
        // The previous purchase module is destroyed first, so its flow and item loader stop before
        // the new one starts.
        if (inAppPurchase != null) {
            inAppPurchase.destroy();
        }
        // Reads the game id and the current session's account at call time, so a module prepared
        // before an account switch keeps the old account until prepared again. The true flag makes
        // loaded items carry the store's prices.
        inAppPurchase = new GPCPayment(activity, GPCConfigurationManager.sharedInstance().configuration().getGameId(),
                GPCSessionManager.sharedInstance().currentSession().getIGGId(), true);
        // Builds the payment flow and passes the listener to its prepare step.
        inAppPurchase.initialize(listener);
    }

    public GPCPayment getInAppPurchase() {
        return inAppPurchase;
    }

    /**
     * Synchronized so concurrent callers share one login instead of each building its own.
     */
    public synchronized GPCLogin getLogin() {
        if (login == null) {
            login = new GPCLogin(application);
        }
        return login;
    }

    public synchronized GPCAccountManagementGuideline getAccountManagementGuideline() {
        if (accountManagementGuideline == null) {
            // Calls getLogin() under the same reentrant lock, so the guideline and the login share
            // one instance.
            accountManagementGuideline = new GPCAccountManagementGuideline(getLogin());
        }
        return accountManagementGuideline;
    }

    /**
     * The login stops observing the session notifications of a later set-up.
     */
    synchronized void onDestroy() {
        if (login != null) {
            // Only the session-expired observer is removed; if the login was never requested there
            // is nothing to remove.
            ModulesManager.notificationCenter().removeObserver("session_has_been_expired", login);
        }
    }

    /**
     * Kept while the inform type stays the same.
     */
    public GPCAgreementSigning getAgreementSigning(String informType) {
        // Example: calls with "asap" and then "asap" again return one instance; a later call with
        // a different type builds a new one and drops the old.
        if (agreementSigning == null || !agreementSigning.getInformType().equals(informType)) {
            agreementSigning = new GPCAgreementSigning(informType);
        }
        return agreementSigning;
    }

    public GPCAppRating getAppRating(GPCAppRatingStatus status) {
        // No caching: each call builds a new GPCAppRating from the given status.
        return new GPCAppRating(status);
    }

    public GPCTranslator getTranslator() {
        // Built on first request and reused afterwards.
        if (translator == null) {
            translator = new GPCTranslator();
        }
        return translator;
    }

    public GPCInGameReporting getInGameReporting() {
        if (inGameReporting == null) {
            inGameReporting = new GPCInGameReporting();
        }
        return inGameReporting;
    }
}

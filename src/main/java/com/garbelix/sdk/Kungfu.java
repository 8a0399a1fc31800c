/*
 * Kungfu is the SDK entry object: it builds the runtime configuration from a
 * GPCConfigurationProvider, creates the MainStub that owns the feature modules, and runs
 * GPCSDKFundamental's startup, which reports back with the server's primary app config or a
 * backup. Calls must come in order: setConfigurationProvider, then initialize (which creates
 * mainStub only when the provider has an Application), then startup and the module getters, which
 * all go through mainStub. The primaryAppConfig field is shared state: initialize sets it, a
 * notification observer refreshes it, and the agreement-signing and app-rating getters read it.
 * onDestroy undoes initialize by unregistering the observer and destroying the stub and the
 * fundamental.
 */
package com.garbelix.sdk;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCLoginDelegate;
import com.garbelix.sdk.account.GPCLoginListener;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuideline;
import com.garbelix.sdk.agreementsigning.GPCAgreementSigning;
import com.garbelix.sdk.apprating.GPCAppRating;
import com.garbelix.sdk.apprating.bean.GPCAppRatingMode;
import com.garbelix.sdk.apprating.bean.GPCAppRatingStatus;
import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.bean.GPCPrimaryAppConfigBackup;
import com.garbelix.sdk.compliance.GPCCompliance;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.eventcollection.GPCEventCollection;
import com.garbelix.sdk.eventcollection.GPCExperimentalEventCollection;
import com.garbelix.sdk.incident.GPCIncidentCollector;
import com.garbelix.sdk.ingamereporting.GPCInGameReporting;
import com.garbelix.sdk.kit.listener.GPCOnPreparedListener;
import com.garbelix.sdk.kit.listener.GPCQuickLoginListener;
import com.garbelix.sdk.kit.stub.MainStub;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.garbelix.sdk.payment.GPCPayment;
import com.garbelix.sdk.risk.GPCRiskManagement;
import com.garbelix.sdk.storage.GPCStorage;
import com.garbelix.sdk.translate.GPCTranslator;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

/**
 * Registers itself as a notification observer only after a successful fundamental initialization,
 * so that later config loads can replace primaryAppConfig.
 */
public class Kungfu extends GPCSDK implements GPCNotificationCenter.Observer {
    public static final String TAG = "Kungfu";
    /**
     * Created and started in the constructor, so it exists before initialize, switchGameId or
     * onDestroy use it.
     */
    private GPCSDKFundamental fundamental;
    /**
     * Stays null until initialize reports back, and stays null on a failback without a backup; the
     * agreement-signing and app-rating getters then fall back to default modes.
     */
    private GPCPrimaryAppConfig primaryAppConfig;

    /**
     * Null until initialize runs with an Application, and reset to null by onDestroy; every module
     * getter dereferences it directly.
     */
    private MainStub mainStub;
    /**
     * Read by initialize, startup and switchGameId; each of them checks it for null and logs
     * instead of continuing.
     */
    private GPCConfigurationProvider configurationProvider = null;

    public Kungfu() {
        LogUtils.i(TAG, "Kungfu");
        this.fundamental = new GPCSDKFundamental();
        this.fundamental.onCreate();
    }

    /**
     * Returns an empty string rather than null when the data-center module is missing or
     * ModulesManager has not finished initializing.
     */
    public String UDID(){
        String guestDeviceId = null;
        if (ModulesManager.dataCenterModule() == null || !ModulesManager.isInited()) {
            LogUtils.e(TAG, "Please init first.");
            return "";
        } else {
            LogUtils.i(TAG, "return UDID");
            // The id comes from the device register id held by the data-center module, converted
            // with toGuestDeviceId.
            guestDeviceId = ModulesManager.dataCenterModule().getDeviceRegisterId().toGuestDeviceId();
        }
        return guestDeviceId;
    }

    /**
     * Must run before initialize and startup; the provider is logged through toString, so a null
     * argument throws before anything is stored.
     */
    public void setConfigurationProvider(GPCConfigurationProvider provider) {
        LogUtils.i(TAG, "setConfigurationProvider " + provider.toString());
        this.configurationProvider = provider;
    }

    /**
     * Get gameId from the current configuration.
     */
    public String getGameId() {
        // Reads from the global GPCConfigurationManager, not from the provider, so the result
        // reflects whatever configuration that manager currently holds.
        LogUtils.i(TAG, "getGameId ");
        return GPCConfigurationManager.sharedInstance().configuration().getGameId();
    }

    /**
     * With no provider set, this only logs an error and returns, and the listener is never called.
     * Without an Application, the listener gets onFailback(null, now) at once. Otherwise the
     * result comes asynchronously through GPCSDKFundamental.
     */
    public void initialize(String initialParam, final GPCSDKInitFinishedListener listener) {

        LogUtils.i(TAG, "==================== Kungfu initialize ============================");
        LogUtils.i(TAG, "Kungfu initialize:" + initialParam);

        // The builder is handed to the fundamental, which turns the copied provider values into
        // the active configuration.
        GPCConfigurationBuilder builder = new GPCConfigurationBuilder();

        if (configurationProvider != null) {
            // Each provider getter is read once here, so later changes inside the provider object
            // do not reach this builder.
            builder
                    .setAppId(configurationProvider.getAppId())
                    .setFamily(configurationProvider.getFamily())
                    .setPaymentKey(configurationProvider.getPaymentKey())
                    .setGameId(configurationProvider.getGameId())
                    .setSecretKey(configurationProvider.getSecretKey())
                    .setRegionalCenter(configurationProvider.getRegionalCenter())
                    .setDataCenter(configurationProvider.getDataCenter())
                    .setChinaMainland(configurationProvider.isChinaMainland())
                    .setSwitchHttps(configurationProvider.isSwitchHttps())
                    .setComplianceReviewConfiguration(configurationProvider.getComplianceReviewConfiguration())
                    .setGameDelegate(configurationProvider.getGameDelegate())
            ;

            LogUtils.i(TAG, configurationProvider.getGameId() + ":");

            // Calling initialize again tears the previous stub down before replacing it, so two
            // stubs never stay alive together.
            if(configurationProvider != null  && configurationProvider.getApplication() != null) {
                LogUtils.i(TAG, "create Stub");
                if (mainStub != null) {
                    LogUtils.e(TAG, "mainStub exist, make sure SDK is reset?");
                    mainStub.onDestroy();
                }

                mainStub = new MainStub();
                LogUtils.i(TAG, "mainStub :" + mainStub.toString());
                mainStub.onCreate(configurationProvider.getApplication());
            }

            // Runs after the stub is created, so the stub and its modules exist by the time the
            // fundamental's callback reaches the caller.
            if(configurationProvider != null  && configurationProvider.getApplication() != null) {
                LogUtils.i(TAG, "GPCSDKFundamental initialize");
                this.fundamental.initialize(configurationProvider.getApplication(), builder, initialParam, new GPCSDKFundamental.GPCSDKInitFinishedListener() {
                    @Override
                    public void onInitialized(GPCPrimaryAppConfig primaryConfig, @NonNull GPCEasternStandardTime current) {
                        LogUtils.i(TAG, "GPCSDKFundamental onInitialized");
                        LogUtils.i(TAG, "fundamental.initialize onInitialized listener:" + listener);
                        LogUtils.i(TAG, "fundamental.initialize onInitialized primaryConfig:" + primaryConfig);
                        LogUtils.i(TAG, "fundamental.initialize onInitialized serverTime:" + current);

                        // The field is stored before the caller's listener runs, so getters called
                        // from inside that listener already see the new config.
                        Kungfu.this.primaryAppConfig = primaryConfig;

                        // Keep primaryAppConfig in sync with later app config loads.
                        ModulesManager.notificationCenter().addObserver("primary_app_config_notification", Kungfu.this);

                        listener.onInitialized(primaryConfig, current);
                    }

                    @Override
                    public void onFailback(GPCPrimaryAppConfigBackup appConfigBackup, @NonNull GPCEasternStandardTime current) {
                        LogUtils.i(TAG, "GPCSDKFundamental onFailback, time:" + current.toString());
                        LogUtils.i(TAG, "fundamental.initialize onInitialized listener:" +  listener);
                        LogUtils.i(TAG, "fundamental.initialize onInitialized appConfigBackup:" +  appConfigBackup);
                        LogUtils.i(TAG, "fundamental.initialize onInitialized current:" +  current);
                        // With no backup, primaryAppConfig keeps its previous value, which is null
                        // on a first initialize, and the caller receives a null backup.
                        if (appConfigBackup == null) {
                            LogUtils.d(TAG, "GPCSDKFundamental onFailback : appConfigBackup is null." );

                            listener.onFailback(null, current);
                            return;
                        }

                        LogUtils.d(TAG, "GPCSDKFundamental onFailback : appConfigBackup is not null." );
                        // The backup's appConf replaces the primary config, so the getters behave
                        // as if the server config had loaded.
                        Kungfu.this.primaryAppConfig = appConfigBackup.appConf;
                        listener.onFailback(appConfigBackup, current);
                    }
                });
            }  else {
                LogUtils.e(TAG, "Please check GPCConfigurationProvider is not null or Application is not null!");

                // Builds the current time locally because no server time is available; integer
                // division drops the milliseconds, for example 12,345 ms becomes 12 s.
                GPCEasternStandardTime current = new GPCEasternStandardTime();
                current.initWithTimestampOfSecond(System.currentTimeMillis() / 1000);
                listener.onFailback(null, current);
            }
        } else{
            LogUtils.e(TAG, "initialize error, configurationProvider is null!!!");
        }
    }

    /**
     * Returns true and updates the fundamental only when both ids are non-null and differ. The
     * comparison uses the provider's game id, which this method never changes, so with provider id
     * "A", switching to "B" returns true on every call.
     */
    protected boolean switchGameId(String gameId){
        LogUtils.d(TAG, "switchGameId:" + gameId);
        if (configurationProvider != null) {
            LogUtils.d(TAG, "configurationProvider.getGameId():" + configurationProvider.getGameId());
            if (null != gameId && configurationProvider.getGameId() != null && !configurationProvider.getGameId().equals(gameId)) {
                LogUtils.d(TAG, "gameId changed:" + configurationProvider.getGameId() + "=>" + gameId);
                fundamental.setGameId(gameId);
                return true;
            }
        } else {
            LogUtils.d(TAG, "configurationProvider is null.");
        }
        return false;
    }

    /**
     * Removes the observer first, so a config notification arriving during teardown cannot write
     * primaryAppConfig on a destroyed instance; the fundamental is destroyed last.
     */
    protected void onDestroy() {
        LogUtils.i(TAG, "onDestroy");
        ModulesManager.notificationCenter().removeObserver(
                "primary_app_config_notification", Kungfu.this);

        if (mainStub != null) {
            mainStub.onDestroy();
            // Cleared so that onActivityResult sees a null stub and returns early after destroy.
            mainStub = null;
        }
        this.fundamental.onDestroy();
        LogUtils.i(TAG, "onDestroy end");
    }

    /**
     * Ignores any notification whose name differs or whose object is not a
     * LoadedPrimaryAppConfigEvent; a matching event's config replaces the field as it is, even if
     * that config is null.
     */
    @Override
    public void onNotification(GPCNotification notification) {
        if(notification != null && "primary_app_config_notification".equals(notification.getName())
                && notification.getObject() != null
                && notification.getObject() instanceof LoadedPrimaryAppConfigEvent) {
            LoadedPrimaryAppConfigEvent event = (LoadedPrimaryAppConfigEvent) notification.getObject();
            LogUtils.i(TAG, "rec Primary AppConfig notify.");
            this.primaryAppConfig = event.getPrimaryAppConfig();
        }
    }

    /**
     * Requires a prior initialize that created mainStub; the delegate is passed to the stub's
     * login module.
     */
    public void setLoginDelegate(GPCLoginDelegate loginDelegate) {
        LogUtils.i(TAG, "setLoginDelegate, is null?" + (loginDelegate == null));

        mainStub.getModules().getLogin().setLoginDelegate(loginDelegate);
    }

    /**
     * Adapts the login module's single callback into the quick-login listener: a GPCException that
     * reports isOccurred goes to OnError, otherwise the session goes to OnLoggedIn.
     */
    public void quickLogin(final GPCQuickLoginListener listener) {
        LogUtils.i(TAG, "quickLogin,listener is null?" + (listener == null));

        GPCLogin login = mainStub.getModules().getLogin();

        try {
            login.start(new GPCLoginListener() {
                @Override
                public void onLoginFinished(GPCException exception, GPCSession session) {
                    if (exception.isOccurred()) {
                        listener.OnError(exception);
                    } else {
                        listener.OnLoggedIn(session);
                    }
                }
            });
        } catch (Exception e) {
            // An exception thrown synchronously by start is only logged, and the listener receives
            // no call for that attempt.
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * Passes the provider to the stub's startup; it relies on initialize having already created
     * mainStub.
     */
    public void startup() {
        LogUtils.i(TAG, "startup");

        if (configurationProvider == null) {
            LogUtils.e(TAG, "configurationProvider is null, please check it!");
            return;
        }

        mainStub.onStartUp(configurationProvider);
    }

    /**
     * Forwards activity results to the payment module and to the account management guideline's
     * passport binding and login scenes; with no stub yet it logs a warning and returns.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtils.i(TAG, "onActivityResult requestCode:" + requestCode + ", resultCode:" + resultCode);

        if (data != null ) {
            LogUtils.i(TAG, "onActivityResult data:" + data.toString());
        }

        if (mainStub == null) {
            LogUtils.w(TAG, "Kungfu not init yet!");
            return;
        } else {

            // The payment getter is called twice; it goes to mainStub's modules each time.
            if (this.getPreparedInAppPurchase() != null) {
                this.getPreparedInAppPurchase().onActivityResult(requestCode, resultCode, data);
            }

            // The guideline is fetched through GPCSDK.kungfu() rather than this, and its scenes
            // are obtained with a null argument before the result is forwarded to each.
            if (GPCSDK.kungfu().getPreparedAccountManagementGuideline() != null) {
                GPCAccountManagementGuideline preparedAccountManagementGuideline = GPCSDK.kungfu().getPreparedAccountManagementGuideline();
                preparedAccountManagementGuideline
                        .getAccountBindScene(null)
                        .getIGGPassportBindingScene()
                        .onActivityResult(requestCode, resultCode, data);

                preparedAccountManagementGuideline
                        .getAccountLoginScene(null)
                        .getIGGPassportLoginScene()
                        .onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Prepare GPCAgreementSigning.
     */
    public void prepareAgreementSigning(final GPCOnPreparedListener listener) {
        // The prepare methods for agreement signing, app rating, event collection, storage,
        // compliance, incident collection, in-game reporting, risk management, translation and URL
        // bundle do no work; each reports success synchronously with GPCException.noneException().
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * Get the GPCAgreementSigning.
     */
    public GPCAgreementSigning getPreparedAgreementSigning() {
        LogUtils.i(TAG, "getPreparedAgreementSigning");

        // The inform type comes from the current primary config; with no config loaded, the ASAP
        // inform type from GPCAgreementSigning's companion is used.
        if (primaryAppConfig != null) {
            LogUtils.i(TAG, "getPreparedAgreementSigning:" + primaryAppConfig.getInformType());
            return mainStub.getModules().getAgreementSigning(primaryAppConfig.getInformType());
        } else {
            LogUtils.i(TAG, "getPreparedAgreementSigning: appConfig is null. ASAP model.");
            return mainStub.getModules().getAgreementSigning(GPCAgreementSigning.Companion.getINFORM_TYPE_ASAP());
        }
    }

    /**
     * Prepare GPCAppRating.
     */
    public void prepareAppRating(final GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * Get the GPCAppRating.
     */
    public GPCAppRating getPreparedAppRating() {
        LogUtils.i(TAG, "getPreparedAppRating");

        // The status string is parsed as an int and mapped with GPCAppRatingMode.getByValue; for
        // example "2" becomes getByValue(2), while a non-numeric value such as "x" throws
        // NumberFormatException, which is caught and logged.
        if (primaryAppConfig != null && primaryAppConfig.getAppRatingStatus() != null) {
            LogUtils.i(TAG, "getAppRating:"+primaryAppConfig.getAppRatingStatus());
            try {
                int ratingStatus = Integer.parseInt(primaryAppConfig.getAppRatingStatus());
                GPCAppRatingMode appRatingMode = GPCAppRatingMode.getByValue(ratingStatus);
                GPCAppRatingStatus appRatingStatus = new GPCAppRatingStatus(appRatingMode);
                return mainStub.getModules().getAppRating(appRatingStatus);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }

        // Reached when no config or status is present and also when parsing or mode creation
        // threw; either way the Minimized mode is used.
        LogUtils.d(TAG, "getAppRating:appConfig is null. Minimized");
        return mainStub.getModules().getAppRating(new GPCAppRatingStatus(GPCAppRatingMode.Minimized));
    }

    /**
     * Prepare GPCEventCollection.
     */
    public void prepareEventCollection(final GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * Get the GPCEventCollection.
     */
    public GPCEventCollection getPreparedEventCollection() {
        LogUtils.i(TAG, "getPreparedEventCollection");
        // Like the other plain getters below, this returns the module held by mainStub without
        // checking that initialize has run.
        return mainStub.getModules().getEventCollection();
    }

    /**
     * Prepare GPCExperimentalEventCollection.
     */
    public void prepareExperimentalEventCollection(final GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * Get the GPCExperimentalEventCollection.
     */
    public GPCExperimentalEventCollection getPreparedExperimentalEventCollection() {
        LogUtils.i(TAG, "GPCExperimentalEventCollection");
        return mainStub.getModules().getExperimentalEventCollection();
    }

    /**
     * Prepare GPCAccountManagementGuideline.
     */
    public void prepareAccountManagementGuideline(final GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * Get the GPCAccountManagementGuideline.
     */
    public GPCAccountManagementGuideline getPreparedAccountManagementGuideline() {
        LogUtils.i(TAG, "getPreparedAccountManagementGuideline");
        return mainStub.getModules().getAccountManagementGuideline();
    }

    /**
     * Prepare GPCStorage.
     */
    public void prepareStorage(final GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * Get the GPCStorage.
     */
    public GPCStorage getPreparedStorage() {
        LogUtils.i(TAG, "getPreparedStorage");
        return mainStub.getModules().getStorage();
    }

    /**
     * Prepare GPCCompliance.
     */
    public void prepareCompliance(final GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * Get the GPCCompliance.
     */
    public GPCCompliance getPreparedCompliance() {
        LogUtils.i(TAG, "getPreparedCompliance");
        return mainStub.getModules().getCompliance();
    }

    /**
     * Prepare GPCIncidentCollector.
     */
    public void prepareIncidentCollector(final GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * Get the GPCIncidentCollector.
     */
    public GPCIncidentCollector getPreparedIncidentCollector() {
        LogUtils.i(TAG, "getPreparedIncidentCollector");
        return mainStub.getModules().getIncidentCollector();
    }

    /**
     * Prepare GPCInGameReporting.
     */
    public void prepareInGameReporting(final GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * Get the GPCInGameReporting.
     */
    public GPCInGameReporting getPreparedInGameReporting() {
        LogUtils.i(TAG, "getPreparedInGameReporting");
        return mainStub.getModules().getInGameReporting();
    }

    /**
     * Prepare GPCRiskManagement.
     */
    public void prepareRiskManagement(final GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * Get the GPCRiskManagement.
     */
    public GPCRiskManagement getPreparedRiskManagement() {
        LogUtils.i(TAG, "getPreparedRiskManagement");
        return mainStub.getModules().getRiskManagement();
    }

    /**
     * Prepare GPCTranslator.
     */
    public void prepareTranslator(final GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * Get the GPCTranslator.
     */
    public GPCTranslator getPreparedTranslator() {
        LogUtils.i(TAG, "getPreparedIGGTranslator");
        return mainStub.getModules().getTranslator();
    }

    /**
     * Prepare GPCPayment.
     */
    public void prepareInAppPurchase(Activity activity, GPCSDKConstant.PaymentType paymentType, final GPCPayment.GPCPurchaseListener listener) {

        // Unlike the other prepare methods, this one does real work: it hands the activity,
        // payment type and listener to the stub's modules, which decide when the listener is
        // called.
        mainStub.getModules().prepareInAppPurchase(activity, paymentType, listener);
    }

    /**
     * Get the GPCPayment.
     */
    public GPCPayment getPreparedInAppPurchase() {

        // onActivityResult calls this getter, and it returns whatever the stub's modules hold at
        // that moment.
        return mainStub.getModules().getInAppPurchase();
    }

    /**
     * Prepare GPCURLBundle.
     */
    public void prepareURLBundle(final GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * Get the GPCURLBundle.
     */
    public GPCURLBundle getPreparedURLBundle() {
        // Uses GPCURLBundle's shared instance and does not touch mainStub, so it works before
        // initialize.
        return GPCURLBundle.sharedInstance();
    }

    /**
     * Kungfu's own result interface, reported from initialize; onFailback's backup may be null,
     * and the time argument is always non-null, coming from the fundamental or built from the
     * device clock.
     */
    public interface GPCSDKInitFinishedListener {
        void onInitialized(GPCPrimaryAppConfig primaryConfig, @NonNull GPCEasternStandardTime current);

        void onFailback(GPCPrimaryAppConfigBackup appConfigBackup, @NonNull GPCEasternStandardTime current);
    }
}

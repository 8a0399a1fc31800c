package com.syvitia.sdk;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginDelegate;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.agreementsigning.IGGAgreementSigning;
import com.syvitia.sdk.apprating.IGGAppRating;
import com.syvitia.sdk.apprating.bean.IGGAppRatingMode;
import com.syvitia.sdk.apprating.bean.IGGAppRatingStatus;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.compliance.IGGCompliance;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.eventcollection.IGGEventCollection;
import com.syvitia.sdk.eventcollection.IGGExperimentalEventCollection;
import com.syvitia.sdk.incident.IGGIncidentCollector;
import com.syvitia.sdk.ingamereporting.IGGInGameReporting;
import com.syvitia.sdk.kit.listener.IGGOnPreparedListener;
import com.syvitia.sdk.kit.listener.IGGQuickLoginListener;
import com.syvitia.sdk.kit.stub.MainStub;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.risk.IGGRiskManagement;
import com.syvitia.sdk.storage.IGGStorage;
import com.syvitia.sdk.translate.IGGTranslator;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

/**
 * Facade over the SDK modules. Most getters go through mainStub, which only initialize() creates
 * when the provider supplies an Application, so they need a successful initialize() first.
 */
public class Kungfu implements IGGNotificationCenter.Observer {
    public static final String TAG = "Kungfu";
    private IGGSDKFundamental fundamental;
    private IGGPrimaryAppConfig primaryAppConfig;

    private MainStub mainStub;
    private IGGConfigurationProvider configurationProvider = null;

    public Kungfu() {
        LogUtils.i(TAG, "Kungfu");
        this.fundamental = new IGGSDKFundamental();
        this.fundamental.onCreate();
    }

    public String UDID(){
        String guestDeviceId = null;
        // Before init this returns an empty string, not null.
        if (ModulesManager.dataCenterModule() == null || !ModulesManager.isInited()) {
            LogUtils.e(TAG, "Please init first.");
            return "";
        } else {
            LogUtils.i(TAG, "return UDID");
            guestDeviceId = ModulesManager.dataCenterModule().getDeviceRegisterId().toGuestDeviceId();
        }
        return guestDeviceId;
    }

    public void setConfigurationProvider(IGGConfigurationProvider provider) {
        // provider must be non-null, because toString() is called before the field is assigned.
        LogUtils.i(TAG, "setConfigurationProvider " + provider.toString());
        this.configurationProvider = provider;
    }

    /**
     * Get gameId from the current configuration.
     */
    public String getGameId() {
        LogUtils.i(TAG, "getGameId ");
        return IGGConfigurationManager.sharedInstance().configuration().getGameId();
    }

    public void initialize(String initialParam, final IGGSDKInitFinishedListener listener) {

        LogUtils.i(TAG, "==================== Kungfu initialize ============================");
        LogUtils.i(TAG, "Kungfu initialize:" + initialParam);

        IGGConfigurationBuilder builder = new IGGConfigurationBuilder();

        if (configurationProvider != null) {
            // Provider values are read once here. Changes made to the provider after initialize()
            // do not reach the configuration.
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

            if(configurationProvider != null  && configurationProvider.getApplication() != null) {
                LogUtils.i(TAG, "create Stub");
                // A second initialize() without onDestroy() would leave two live stubs, so the old
                // one is torn down before it is replaced.
                if (mainStub != null) {
                    LogUtils.e(TAG, "mainStub exist, make sure SDK is reset?");
                    mainStub.onDestroy();
                }

                mainStub = new MainStub();
                LogUtils.i(TAG, "mainStub :" + mainStub.toString());
                mainStub.onCreate(configurationProvider.getApplication());
            }

            if(configurationProvider != null  && configurationProvider.getApplication() != null) {
                LogUtils.i(TAG, "IGGSDKFundamental initialize");
                // This is reached only under the same condition that created mainStub, so the stub
                // exists before either callback fires.
                this.fundamental.initialize(configurationProvider.getApplication(), builder, initialParam, new IGGSDKFundamental.IGGSDKInitFinishedListener() {
                    @Override
                    public void onInitialized(IGGPrimaryAppConfig primaryConfig, @NonNull IGGEasternStandardTime current) {
                        LogUtils.i(TAG, "IGGSDKFundamental onInitialized");
                        LogUtils.i(TAG, "fundamental.initialize onInitialized listener:" + listener);
                        LogUtils.i(TAG, "fundamental.initialize onInitialized primaryConfig:" + primaryConfig);
                        LogUtils.i(TAG, "fundamental.initialize onInitialized serverTime:" + current);

                        Kungfu.this.primaryAppConfig = primaryConfig;

                        // Keep primaryAppConfig in sync with later app config loads.
                        ModulesManager.notificationCenter().addObserver("primary_app_config_notification", Kungfu.this);

                        listener.onInitialized(primaryConfig, current);
                    }

                    @Override
                    public void onFailback(IGGPrimaryAppConfigBackup appConfigBackup, @NonNull IGGEasternStandardTime current) {
                        LogUtils.i(TAG, "IGGSDKFundamental onFailback, time:" + current.toString());
                        LogUtils.i(TAG, "fundamental.initialize onInitialized listener:" +  listener);
                        LogUtils.i(TAG, "fundamental.initialize onInitialized appConfigBackup:" +  appConfigBackup);
                        LogUtils.i(TAG, "fundamental.initialize onInitialized current:" +  current);
                        if (appConfigBackup == null) {
                            LogUtils.d(TAG, "IGGSDKFundamental onFailback : appConfigBackup is null." );

                            listener.onFailback(null, current);
                            return;
                        }

                        LogUtils.d(TAG, "IGGSDKFundamental onFailback : appConfigBackup is not null." );
                        // A usable backup config becomes the current config, so agreement signing
                        // and app rating follow it. This path registers no observer, so later
                        // config loads are not picked up.
                        Kungfu.this.primaryAppConfig = appConfigBackup.appConf;
                        listener.onFailback(appConfigBackup, current);
                    }
                });
            }  else {
                LogUtils.e(TAG, "Please check IGGConfigurationProvider is not null or Application is not null!");

                // The listener still gets onFailback, stamped with device time in whole seconds
                // (for example 1234567 ms becomes 1234 s).
                IGGEasternStandardTime current = new IGGEasternStandardTime();
                current.initWithTimestampOfSecond(System.currentTimeMillis() / 1000);
                listener.onFailback(null, current);
            }
        } else{
            // With no provider the listener is never called, neither onInitialized nor onFailback.
            LogUtils.e(TAG, "initialize error, configurationProvider is null!!!");
        }
    }

    protected boolean switchGameId(String gameId){
        LogUtils.d(TAG, "switchGameId:" + gameId);
        if (configurationProvider != null) {
            LogUtils.d(TAG, "configurationProvider.getGameId():" + configurationProvider.getGameId());
            // Returns true only when both ids are non-null and differ. Equal or null ids change
            // nothing and return false.
            if (null != gameId && configurationProvider.getGameId() != null && !configurationProvider.getGameId().equals(gameId)) {
                LogUtils.d(TAG, "gameId changed:" + configurationProvider.getGameId() + "=>" + gameId);
                fundamental.setGameId(configurationProvider.getGameId());
                return true;
            }
        } else {
            LogUtils.d(TAG, "configurationProvider is null.");
        }
        return false;
    }

    protected void onDestroy() {
        LogUtils.i(TAG, "onDestroy");
        // Unregisters first so the notification center keeps no reference to this instance after
        // teardown.
        ModulesManager.notificationCenter().removeObserver(
                "primary_app_config_notification", Kungfu.this);

        if (mainStub != null) {
            mainStub.onDestroy();
            // Cleared so that onActivityResult sees a null stub and returns instead of forwarding
            // results after teardown.
            mainStub = null;
        }
        this.fundamental.onDestroy();
        LogUtils.i(TAG, "onDestroy end");
    }

    @Override
    public void onNotification(IGGNotification notification) {
        // Other notifications, and payloads of any other type, are ignored. A null config inside a
        // matching event is still stored.
        if(notification != null && "primary_app_config_notification".equals(notification.getName())
                && notification.getObject() != null
                && notification.getObject() instanceof LoadedPrimaryAppConfigEvent) {
            LoadedPrimaryAppConfigEvent event = (LoadedPrimaryAppConfigEvent) notification.getObject();
            LogUtils.i(TAG, "rec Primary AppConfig notify.");
            this.primaryAppConfig = event.getPrimaryAppConfig();
        }
    }

    public void setLoginDelegate(IGGLoginDelegate loginDelegate) {
        LogUtils.i(TAG, "setLoginDelegate, is null?" + (loginDelegate == null));

        // Requires mainStub, so this must come after initialize() has created it.
        mainStub.getModules().getLogin().setLoginDelegate(loginDelegate);
    }

    public void quickLogin(final IGGQuickLoginListener listener) {
        LogUtils.i(TAG, "quickLogin,listener is null?" + (listener == null));

        IGGLogin login = mainStub.getModules().getLogin();

        try {
            login.start(new IGGLoginListener() {
                @Override
                public void onLoginFinished(IGGException exception, IGGSession session) {
                    // A failure is signalled by isOccurred() on a non-null exception, not by a
                    // null exception.
                    if (exception.isOccurred()) {
                        listener.OnError(exception);
                    } else {
                        listener.OnLoggedIn(session);
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting login are only logged, and the listener is not
            // notified.
            LogUtils.e(TAG, "", e);
        }
    }

    public void startup() {
        LogUtils.i(TAG, "startup");

        if (configurationProvider == null) {
            LogUtils.e(TAG, "configurationProvider is null, please check it!");
            return;
        }

        // mainStub is used unchecked and is set only by initialize() with an Application present.
        mainStub.onStartUp(configurationProvider);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtils.i(TAG, "onActivityResult requestCode:" + requestCode + ", resultCode:" + resultCode);

        if (data != null ) {
            LogUtils.i(TAG, "onActivityResult data:" + data.toString());
        }

        if (mainStub == null) {
            LogUtils.w(TAG, "Kungfu not init yet!");
            return;
        } else {

            // The purchase result is forwarded first, then the same result goes to both passport
            // scenes, since a request code may belong to binding or to login.
            if (this.getPreparedInAppPurchase() != null) {
                this.getPreparedInAppPurchase().onActivityResult(requestCode, resultCode, data);
            }

            if (IGGSDK.kungfu().getPreparedAccountManagementGuideline() != null) {
                IGGAccountManagementGuideline preparedAccountManagementGuideline = IGGSDK.kungfu().getPreparedAccountManagementGuideline();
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
     * Prepare IGGAgreementSigning.
     */
    public void prepareAgreementSigning(final IGGOnPreparedListener listener) {
        // Every prepare* method except prepareInAppPurchase calls back synchronously with no
        // error. The matching getters work whether or not it was called.
        listener.onPrepared(IGGException.noneException());
    }

    /**
     * Get the IGGAgreementSigning.
     */
    public IGGAgreementSigning getPreparedAgreementSigning() {
        LogUtils.i(TAG, "getPreparedAgreementSigning");

        // Without a loaded config the ASAP inform type is used.
        if (primaryAppConfig != null) {
            LogUtils.i(TAG, "getPreparedAgreementSigning:" + primaryAppConfig.getInformType());
            return mainStub.getModules().getAgreementSigning(primaryAppConfig.getInformType());
        } else {
            LogUtils.i(TAG, "getPreparedAgreementSigning: appConfig is null. ASAP model.");
            return mainStub.getModules().getAgreementSigning(IGGAgreementSigning.Companion.getINFORM_TYPE_ASAP());
        }
    }

    /**
     * Prepare IGGAppRating.
     */
    public void prepareAppRating(final IGGOnPreparedListener listener) {
        listener.onPrepared(IGGException.noneException());
    }

    /**
     * Get the IGGAppRating.
     */
    public IGGAppRating getPreparedAppRating() {
        LogUtils.i(TAG, "getPreparedAppRating");

        if (primaryAppConfig != null && primaryAppConfig.getAppRatingStatus() != null) {
            LogUtils.i(TAG, "getAppRating:"+primaryAppConfig.getAppRatingStatus());
            try {
                // appRatingStatus is a numeric string. A parse failure, or any exception from the
                // mode lookup, is caught and falls through to Minimized.
                int ratingStatus = Integer.parseInt(primaryAppConfig.getAppRatingStatus());
                IGGAppRatingMode appRatingMode = IGGAppRatingMode.getByValue(ratingStatus);
                IGGAppRatingStatus appRatingStatus = new IGGAppRatingStatus(appRatingMode);
                return mainStub.getModules().getAppRating(appRatingStatus);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }

        LogUtils.d(TAG, "getAppRating:appConfig is null. Minimized");
        return mainStub.getModules().getAppRating(new IGGAppRatingStatus(IGGAppRatingMode.Minimized));
    }

    /**
     * Prepare IGGEventCollection.
     */
    public void prepareEventCollection(final IGGOnPreparedListener listener) {
        listener.onPrepared(IGGException.noneException());
    }

    /**
     * Get the IGGEventCollection.
     */
    public IGGEventCollection getPreparedEventCollection() {
        LogUtils.i(TAG, "getPreparedEventCollection");
        return mainStub.getModules().getEventCollection();
    }

    /**
     * Prepare IGGExperimentalEventCollection.
     */
    public void prepareExperimentalEventCollection(final IGGOnPreparedListener listener) {
        listener.onPrepared(IGGException.noneException());
    }

    /**
     * Get the IGGExperimentalEventCollection.
     */
    public IGGExperimentalEventCollection getPreparedExperimentalEventCollection() {
        LogUtils.i(TAG, "IGGExperimentalEventCollection");
        return mainStub.getModules().getExperimentalEventCollection();
    }

    /**
     * Prepare IGGAccountManagementGuideline.
     */
    public void prepareAccountManagementGuideline(final IGGOnPreparedListener listener) {
        listener.onPrepared(IGGException.noneException());
    }

    /**
     * Get the IGGAccountManagementGuideline.
     */
    public IGGAccountManagementGuideline getPreparedAccountManagementGuideline() {
        LogUtils.i(TAG, "getPreparedAccountManagementGuideline");
        return mainStub.getModules().getAccountManagementGuideline();
    }

    /**
     * Prepare IGGStorage.
     */
    public void prepareStorage(final IGGOnPreparedListener listener) {
        listener.onPrepared(IGGException.noneException());
    }

    /**
     * Get the IGGStorage.
     */
    public IGGStorage getPreparedStorage() {
        LogUtils.i(TAG, "getPreparedStorage");
        return mainStub.getModules().getStorage();
    }

    /**
     * Prepare IGGCompliance.
     */
    public void prepareCompliance(final IGGOnPreparedListener listener) {
        listener.onPrepared(IGGException.noneException());
    }

    /**
     * Get the IGGCompliance.
     */
    public IGGCompliance getPreparedCompliance() {
        LogUtils.i(TAG, "getPreparedCompliance");
        return mainStub.getModules().getCompliance();
    }

    /**
     * Prepare IGGIncidentCollector.
     */
    public void prepareIncidentCollector(final IGGOnPreparedListener listener) {
        listener.onPrepared(IGGException.noneException());
    }

    /**
     * Get the IGGIncidentCollector.
     */
    public IGGIncidentCollector getPreparedIncidentCollector() {
        LogUtils.i(TAG, "getPreparedIncidentCollector");
        return mainStub.getModules().getIncidentCollector();
    }

    /**
     * Prepare IGGInGameReporting.
     */
    public void prepareInGameReporting(final IGGOnPreparedListener listener) {
        listener.onPrepared(IGGException.noneException());
    }

    /**
     * Get the IGGInGameReporting.
     */
    public IGGInGameReporting getPreparedInGameReporting() {
        LogUtils.i(TAG, "getPreparedInGameReporting");
        return mainStub.getModules().getInGameReporting();
    }

    /**
     * Prepare IGGRiskManagement.
     */
    public void prepareRiskManagement(final IGGOnPreparedListener listener) {
        listener.onPrepared(IGGException.noneException());
    }

    /**
     * Get the IGGRiskManagement.
     */
    public IGGRiskManagement getPreparedRiskManagement() {
        LogUtils.i(TAG, "getPreparedRiskManagement");
        return mainStub.getModules().getRiskManagement();
    }

    /**
     * Prepare IGGTranslator.
     */
    public void prepareTranslator(final IGGOnPreparedListener listener) {
        listener.onPrepared(IGGException.noneException());
    }

    /**
     * Get the IGGTranslator.
     */
    public IGGTranslator getPreparedTranslator() {
        LogUtils.i(TAG, "getPreparedIGGTranslator");
        return mainStub.getModules().getTranslator();
    }

    /**
     * Prepare IGGPayment.
     */
    public void prepareInAppPurchase(Activity activity, IGGSDKConstant.PaymentType paymentType, final IGGPayment.IGGPurchaseListener listener) {

        // Payment preparation is delegated to the modules and the listener is driven from there,
        // unlike the immediate prepare* methods.
        mainStub.getModules().prepareInAppPurchase(activity, paymentType, listener);
    }

    /**
     * Get the IGGPayment.
     */
    public IGGPayment getPreparedInAppPurchase() {

        return mainStub.getModules().getInAppPurchase();
    }

    /**
     * Prepare IGGURLBundle.
     */
    public void prepareURLBundle(final IGGOnPreparedListener listener) {
        listener.onPrepared(IGGException.noneException());
    }

    /**
     * Get the IGGURLBundle.
     */
    public IGGURLBundle getPreparedURLBundle() {
        // Comes from a shared instance, so unlike the other getters it does not need mainStub.
        return IGGURLBundle.sharedInstance();
    }

    /**
     * Init result callback. current is never null on either path.
     */
    public interface IGGSDKInitFinishedListener {
        void onInitialized(IGGPrimaryAppConfig primaryConfig, @NonNull IGGEasternStandardTime current);

        void onFailback(IGGPrimaryAppConfigBackup appConfigBackup, @NonNull IGGEasternStandardTime current);
    }
}

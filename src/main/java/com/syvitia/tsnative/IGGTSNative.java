/*
 * Entry point for the support module: a lazily created singleton that keeps the context it was
 * first given. init sets app-wide settings and initializes IGGMessageManager, createSence builds
 * scene objects, and destory tears down message handling and the model registry. The delegate sits
 * in a static field, so other code can reach it through getIGGTSNativeDelegate without an
 * instance. Each scene subclass reports its opening through SenceReporter and then launches the
 * container activity with its own entrance constant.
 */
package com.syvitia.tsnative;

import android.content.Context;

import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.tsnative.common.config.AppConfig;
import com.syvitia.tsnative.common.utils.IGGLogUtils;
import com.syvitia.tsnative.ext.configure.IGGConfigure;
import com.syvitia.tsnative.ext.report.SenceReporter;
import com.syvitia.tsnative.ext.server_center.IGGTSNativeServerCenterConfigure;
import com.syvitia.tsnative.ext.server_center.ServerCenterManager;
import com.syvitia.tsnative.model.ModelRegistry;
import com.syvitia.util.DeviceUtil;
import com.photoselector.PhotoSelectorConfig;

import java.util.Locale;

public class IGGTSNative {

    /**
     * Scene codes accepted by createSence, also sent as the bundle's entrance value. For example,
     * TICKET_SENCE opens with entrance 3.
     */
    public static final int FAILED_LOADING_SENCE = 1;
    public static final int FAQ_SENCE = 2;
    public static final int TICKET_SENCE = 3;
    public static final int CHAT_SENCE = 4;

    /**
     * volatile lets the unlocked null check in sharedInstance see an instance that is fully built.
     */
    private static volatile IGGTSNative iggCRM = null;
    /**
     * Set by the constructor, so it stays null until sharedInstance is first called.
     */
    private static Context applicationCxt;
    private static IGGTSNativeDelegate iggTSNativeDelegate;
    private boolean isCameraEnabel = false;

    private Context context;
    private Locale locale;

    private IGGTSNative(Context context) {
        this.context = context;
        applicationCxt = context.getApplicationContext();
        IGGLogUtils.printInfo("default useragent:" + System.getProperty("http.agent"));
    }

    /**
     * The context argument is used only on the first call. Later calls ignore it and return the
     * instance built with the first context.
     */
    public static IGGTSNative sharedInstance(Context context) {
        if (iggCRM == null) {
            synchronized (IGGTSNative.class) {
                if (iggCRM == null) {
                    iggCRM = new IGGTSNative(context);
                }
            }
        }

        return iggCRM;
    }

    public static Context getApplicationContext() {
        return applicationCxt;
    }

    /**
     * The IGG id is looked up only for the log line, with an empty string when there is no
     * session. The delegate built here overrides only the file provider authority before passing
     * on to the other init.
     */
    public void init(IGGMessageManager.IGGMessageManagerInitializationListener listener, final String photoSelectorFileproviderAuthority) throws Exception {
        String iggID = IGGSessionManager.sharedInstance().currentSession() != null ? IGGSessionManager.sharedInstance().currentSession().getIGGId() : "";
        IGGLogUtils.printInfo("IGGID:" + iggID);
        iggTSNativeDelegate = new BaseTSNativeDelegate() {
            @Override
            public String getPhotoSelectorFileproviderAuthority() {
                return photoSelectorFileproviderAuthority;
            }
        };
        init(iggTSNativeDelegate, listener);
    }

    /**
     * The delegate is stored first because the following steps read the game id, the file provider
     * authority and the IGG id from it. Exceptions from the message manager propagate to the
     * caller.
     */
    public void init(IGGTSNativeDelegate delegate, IGGMessageManager.IGGMessageManagerInitializationListener listener) throws Exception {
        this.iggTSNativeDelegate = delegate;
        AppConfig.setAppVersionName(DeviceUtil.getAppVersionName(applicationCxt));
        AppConfig.setGameId(this.iggTSNativeDelegate.getGameId());
        PhotoSelectorConfig.PHOTO_SELECTOR_FILEPROVIDER_AUTHORITY = this.iggTSNativeDelegate.getPhotoSelectorFileproviderAuthority();
        IGGMessageManager.sharedInstance().initialize(context, this.iggTSNativeDelegate.getIGGId(), listener);
    }

    public void setUseGeTuiMode(boolean enabel) {
        IGGConfigure.sharedInstance().setUseGeTui(enabel);
    }

    public void setIGGTSNativeDelegate(IGGTSNativeDelegate delegate) {
        this.iggTSNativeDelegate = delegate;
    }

    public void setIGGTSNativeServerCenterConfigure(IGGTSNativeServerCenterConfigure configure) {
        ServerCenterManager.getInstance().setConfigure(configure);
    }

    /**
     * The context argument is not used. The locale reaches only scenes created after this call,
     * through createSence.
     */
    public void changeLocal(Context context, Locale locale) {
        this.locale = locale;
    }

    public void setCameraEnabel(boolean enabel) {
        isCameraEnabel = enabel;
    }

    public boolean isCameraEnabel() {
        return isCameraEnabel;
    }

    /**
     * The singleton itself is kept, so init can be called on it again later.
     */
    public void destory() {
        IGGMessageManager.sharedInstance().uninitialize();
        ModelRegistry.getInstance().release();
    }

    /**
     * Returns null for any code other than the four scene constants. The current locale is copied
     * into the scene at creation.
     */
    public IGGSence createSence(int sence, IGGSence.IGGTSNativeSenceDelegate delegate) {
        IGGSence iggSence = null;
        switch (sence) {
            case FAILED_LOADING_SENCE:
                iggSence = new FailedLoadingSence(context, delegate);
                break;
            case FAQ_SENCE:
                iggSence = new FaqSence(context, delegate);
                break;
            case TICKET_SENCE:
                iggSence = new TicketSence(context, delegate);
                break;
            case CHAT_SENCE:
                iggSence = new ChatSence(context, delegate);
                break;
            default:
                break;
        }

        if (iggSence != null) {
            iggSence.setLocale(locale);
        }
        return iggSence;
    }

    private static class FailedLoadingSence extends IGGSence {
        public FailedLoadingSence(Context context, IGGSence.IGGTSNativeSenceDelegate iggCRMSenceConfigureDelegate) {
            super(context, iggCRMSenceConfigureDelegate);
        }

        @Override
        public void open() {
            SenceReporter.reportSenceOpen();
            startFAQContainerActivity(FAILED_LOADING_SENCE);
        }

        @Override
        public void close() {
            super.close();
        }

        /**
         * Going back runs open again, which reports another scene opening and launches the
         * container once more.
         */
        @Override
        public void back() {
            open();
        }
    }

    private static class FaqSence extends IGGSence {
        public FaqSence(Context context, IGGSence.IGGTSNativeSenceDelegate iggCRMSenceConfigureDelegate) {
            super(context, iggCRMSenceConfigureDelegate);
        }

        @Override
        public void open() {
            SenceReporter.reportFaqSenceOpen();
            startFAQContainerActivity(FAQ_SENCE);
        }

        @Override
        public void close() {
            super.close();
        }

        @Override
        public void back() {
            open();
        }
    }

    private static class TicketSence extends IGGSence {
        public TicketSence(Context context,IGGSence.IGGTSNativeSenceDelegate iggCRMSenceConfigureDelegate) {
            super(context,iggCRMSenceConfigureDelegate);
        }

        @Override
        public void open() {
            SenceReporter.reportSenceOpen();
            startFAQContainerActivity(TICKET_SENCE);
        }

        @Override
        public void close() {
            super.close();
        }

        @Override
        public void back() {
            open();
        }
    }

    private static class ChatSence extends IGGSence {
        public ChatSence(Context context,IGGSence.IGGTSNativeSenceDelegate iggCRMSenceConfigureDelegate) {
            super(context,iggCRMSenceConfigureDelegate);
        }

        @Override
        public void open() {
            SenceReporter.reportSenceOpen();
            startFAQContainerActivity(CHAT_SENCE);
        }

        @Override
        public void close() {
            super.close();
        }

        @Override
        public void back() {
            open();
        }
    }

    public static IGGTSNativeDelegate getIGGTSNativeDelegate() {
        return iggTSNativeDelegate;
    }


    /**
     * Returns a null server id, so server_id is left out of the launch bundle; subclasses must
     * supply the other getters.
     */
    public static abstract class FAQSenceDelegate implements IGGSence.IGGTSNativeSenceDelegate {
        @Override
        public String getServerId() {
            return null;
        }
    }
}

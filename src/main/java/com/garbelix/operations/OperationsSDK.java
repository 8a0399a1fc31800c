/*
 * Acts as the process-wide entry point that builds the feature modules once, starts the module
 * manager, and sends host-app calls out to every module. The constructor creates the chat,
 * membership, community and hybrid objects and registers them in modules. It then drives
 * ModulesManager through create, pre-init, async-init and finish, in that order, with a
 * Configuration whose values are read from CompatProxyManager on demand. Each notification and
 * message entry point loops over modules and calls every module even after an earlier one handled
 * the input. It logs each module's exceptions, so one failing module does not stop the rest.
 */
package com.garbelix.operations;

import android.app.Application;

import com.garbelix.gamecommunity.GameCommunity;
import com.garbelix.livechat.LiveChat;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.operations.utils.SDKVersion;
import com.garbelix.primemembership.PrimeMembership;
import com.garbelix.tsh.TSHybrid;
import com.garbelix.tsh.base.TSHybridModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OperationsSDK {

    public static final String TAG = "OperationsSDK";

    /**
     * Filled lazily by sharedInstance. The constructor is public, so other instances can exist,
     * but sharedInstance only ever returns this one.
     */
    public static OperationsSDK sInstance;

    public LiveChat liveChat;

    public PrimeMembership primeMembership;

    public GameCommunity gameCommunity;

    public TSHybrid tsHybrid;

    /**
     * getVersionName returns this object's general name; the constructor logs its codebase name.
     */
    public SDKVersion version = new SDKVersion("v1.11.0", 88);

    /**
     * all modules
     */
    public List<OperationsSDKModule> modules = new ArrayList<>();

    /**
     * Synchronized, so concurrent first calls build only one instance. The first caller runs the
     * whole module initialization on its own thread.
     */
    public static synchronized OperationsSDK sharedInstance() {
        if (sInstance == null) {
            sInstance = new OperationsSDK();
        }
        return sInstance;
    }

    public OperationsSDK() {
        // The version is logged before any module exists, because field initializers run before
        // the constructor body.
        LogUtils.i(TAG, "OperationsSDK :" + version.getCodebaseVersionName());
        // register all module
        liveChat = new LiveChat();
        primeMembership = new PrimeMembership();
        gameCommunity = new GameCommunity();
        tsHybrid = new TSHybrid();
        modules.add(liveChat);
        modules.add(primeMembership);
        // A fresh TSHybridModule is registered here rather than tsHybrid. Notification dispatch
        // reaches this module object, while ticketService hands out tsHybrid.
        modules.add(new TSHybridModule());
        modules.add(gameCommunity);

        // The manager's lifecycle steps run in this fixed order; onPreInit needs the configuration
        // built just below.
        ModulesManager.onCreate();

        Configuration configuration = new Configuration();

        // Each getter asks CompatProxyManager on every call, so a proxy supplied later through
        // setProxy is still seen. The manager's wrapper returns empty strings while no outside
        // proxy is set.
        configuration.setProxy(new Configuration.ConfigurationProxy() {
            @Override
            public String getFamily() {
                if (CompatProxyManager.sharedInstance().getProxy() == null) return null;
                return CompatProxyManager.sharedInstance().getProxy().getFamily();
            }

            @Override
            public String getGameId() {
                if (CompatProxyManager.sharedInstance().getProxy() == null) return null;
                return CompatProxyManager.sharedInstance().getProxy().getGameId();
            }

            @Override
            public String getSecretKey() {
                if (CompatProxyManager.sharedInstance().getProxy() == null) return null;
                return CompatProxyManager.sharedInstance().getProxy().getSecretKey();
            }
        });
        // Passes whatever sApplication holds; onApplicationCreate stores the Application before it
        // calls sharedInstance.
        ModulesManager.onPreInit(OperationsSDKApplication.sApplication, configuration);

        ModulesManager.onAsyncInit();

        ModulesManager.onInitSDKFinish();

    }

    public LiveChat liveChat() {
        LogUtils.d(TAG, "liveChat");
        return liveChat;
    }

    public PrimeMembership primeMembership() {
        LogUtils.d(TAG, "primeMembership");
        return primeMembership;
    }
    public GameCommunity gameCommunity() {
        LogUtils.d(TAG, "gameCommunity");
        return gameCommunity;
    }
    public TSHybrid ticketService() {
        LogUtils.d(TAG, "ticketService");
        return tsHybrid;
    }

    /**
     *
     * @return the operations sdk version
     */
    public SDKVersion getVersion() {
        return version;
    }

    /**
     * @return the operations sdk general version name
     */
    public String getVersionName() {
        return version.getGeneralName();
    }

    /**
     * set outside proxy
     *
     * @param proxy outside proxy
     */
    public void setProxy(OperationsCompatProxy proxy) {
        LogUtils.i(TAG, "setProxy");
        // Only swaps the object behind the manager's wrapper. Everything that reads through
        // getProxy picks up the new proxy on its next call.
        CompatProxyManager.sharedInstance().setProxy(proxy);
    }

    /**
     * receive notification as JSONObject
     *
     * @param application  application
     * @param userInfo     user info
     * @param notification local notification
     * @return if handle this notification
     */
    public boolean didReceiveRemoteNotifications(Application application, JSONObject userInfo,
                                                 OperationsSDKNotificationConfig notification) {
        LogUtils.i(TAG, "didReceiveRemoteNotifications JSONObject");
        // The result is OR-ed across modules without short-circuiting. For example, if the four
        // modules return false, true, false, false, every module is still called and the method
        // returns true.
        boolean isHandled = false;
        for (OperationsSDKModule m : modules) {
            try {
                isHandled |= m.didReceiveRemoteNotifications(application, userInfo, notification);
            } catch (Exception e) {
                // A module that throws counts as not handling the notification, and the loop goes
                // on to the next module.
                LogUtils.e(TAG, "", e);
            }
        }
        return isHandled;
    }

    /**
     * receive notification as Map
     *
     * @param application  application
     * @param userInfo     user info
     * @param notification local notification
     * @return if handle this notification
     */
    public boolean didReceiveRemoteNotifications(Application application, Map<String, String> userInfo,
                                                 OperationsSDKNotificationConfig notification) {
        LogUtils.i(TAG, "didReceiveRemoteNotifications Map");
        boolean isHandled = false;
        for (OperationsSDKModule m : modules) {
            try {
                // Same rules as the JSONObject overload: every module is called, and any single
                // true makes the result true.
                isHandled |= m.didReceiveRemoteNotifications(application, userInfo, notification);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
        return isHandled;
    }

    /**
     * set if notifications may be displayed in game
     *
     * @param enabled enabled
     */
    public void setNotificationsEnabledInGame(boolean enabled) {
        LogUtils.i(TAG, "setNotificationsEnabledInGame:" + enabled);
        for (OperationsSDKModule m : modules) {
            try {
                // Every module gets the flag; in the base module it decides whether a system
                // notification is also shown while the app is in the foreground.
                m.setNotificationsEnabledInGame(enabled);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
    }
    /**
     * receive notification:LinkOne
     *
     * @param errorCode   errorCode
     * @param transaction transaction
     * @return if handle this notification
     */
    public boolean didReceiveLinkOneMessage(int errorCode, String transaction) {
        LogUtils.i(TAG, "didReceiveLinkOneMessage");
        LogUtils.i(TAG, "category:" + errorCode + ", payload:" + transaction);
        boolean isHandled = false;
        for (OperationsSDKModule m : modules) {
            try {
                // Every module sees the message. The result is true if at least one module returns
                // true without throwing.
                isHandled |= m.didReceiveLinkOneMessage(errorCode, transaction);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
        return isHandled;
    }

}

/*
 * Keeps a single wrapper proxy that the rest of the SDK uses to read host-app identity values
 * (family, game id, user id, secret key) and to request a web SSO token. The host sets the real
 * implementation through setProxy, and the wrapper forwards each call to it at call time. When no
 * outside proxy is set, or it throws, getters return an empty string and the SSO request completes
 * with "-1" and an empty token. Callers therefore always get a non-null object from getProxy.
 */
package com.garbelix.operations.base;

import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.utils.LogUtils;

public class CompatProxyManager {
    public static final String TAG = "CompactProxyManager";

    public static CompatProxyManager sInstance;

    /**
     * Set by setProxy and read on every wrapper call, so it can be replaced at any time; it is
     * null until the host sets it.
     */
    public OperationsCompatProxy outsideProxy;

    /**
     * Getters only ever return the outside proxy's value or an empty string. Exceptions from the
     * outside proxy are logged and never reach callers.
     */
    public OperationsCompatProxy proxy = new OperationsCompatProxy() {

        @Override
        public String getFamily() {
            try {
                if (outsideProxy != null) {
                    return outsideProxy.getFamily();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "proxy getFamily error.", e);
            }
            return "";
        }

        @Override
        public String getGameId() {
            try {
                if (outsideProxy != null) {
                    return outsideProxy.getGameId();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "proxy getGameId error.", e);
            }
            return "";
        }

        @Override
        public String getIGGID() {
            try {
                if (outsideProxy != null) {
                    return outsideProxy.getIGGID();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "proxy getIGGID error.", e);
            }
            return "";
        }

        @Override
        public void getSSOTokenForWeb(GetWebSSOTokenListener getWebSSOTokenListener) {
            try {
                if (outsideProxy != null) {
                    outsideProxy.getSSOTokenForWeb(getWebSSOTokenListener);
                    return;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "proxy getSecretKey error.", e);
            }
            // Fallback completion, reached when no outside proxy is set or when the outside call
            // throws.
            getWebSSOTokenListener.onComplete("-1", "");
        }

        @Override
        public String getSecretKey() {
            try {
                if (outsideProxy != null) {
                    return outsideProxy.getSecretKey();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "proxy getSecretKey error.", e);
            }
            return "";
        }
    };

    public static final String FAMILY_GAMES_HUB = "GAMES_HUB";
    public static final String FAMILY_XINHANGAME = "XINHANGAME";
    public static final String FAMILY_LEGENDGAMES = "LEGENDGAMES";
    public static final String FAMILY_SKY_UNION = "SKY_UNION";
    public static final String FAMILY_SKYRISE = "SKYRISE";
    public static final String FAMILY_GLOBAL = "GLOBAL";

    /**
     * Synchronized lazy creation, so concurrent first calls get the same manager.
     */
    public static synchronized CompatProxyManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new CompatProxyManager();
        }
        return sInstance;
    }

    public void setProxy(OperationsCompatProxy proxy) {
        this.outsideProxy = proxy;
    }

    /**
     * Returns the wrapper, never the outside proxy itself.
     */
    public OperationsCompatProxy getProxy() {
        return proxy;
    }
}

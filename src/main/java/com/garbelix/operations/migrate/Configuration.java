package com.garbelix.operations.migrate;

import com.garbelix.operations.migrate.utils.modules.matcher.URLMatcherProvider;

/**
 * The operations SDK's settings. Each value is read from the proxy at the moment it is asked for.
 */
public class Configuration implements URLMatcherProvider {

    public interface ConfigurationProxy {
        String getFamily();

        String getGameId();

        String getSecretKey();
    }

    private ConfigurationProxy proxy;

    public void setProxy(ConfigurationProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * An empty or unknown family name counts as SKYRISE, the family the URL helpers default to.
     */
    @Override
    public SDKConstant.Family getFamily() {
        return family(proxy == null ? null : proxy.getFamily());
    }

    public String getGameId() {
        return proxy == null ? "" : proxy.getGameId();
    }

    public String getSecretKey() {
        return proxy == null ? "" : proxy.getSecretKey();
    }

    public static SDKConstant.Family family(String name) {
        try {
            return SDKConstant.Family.valueOf(name);
        } catch (RuntimeException e) {
            return SDKConstant.Family.SKYRISE;
        }
    }
}

/*
 * Builds the request URL for an app config document identified by name. The constructor picks a
 * host matcher once, based on the configuration's family, and `URL()` appends
 * `/appconf/<gameId>/<name><suffix>?v=4` to whatever host that matcher returns. The suffix comes
 * from the content format. One matcher uses fixed hosts per CDN type, while the other hands host
 * building to `UniversalFamilyURLMatcher`.
 */
package com.garbelix.sdk.service.appconf;

import androidx.annotation.NonNull;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.utils.common.RootNameTable;
import com.garbelix.sdk.utils.modules.matcher.IURLMatcher;
import com.garbelix.sdk.utils.modules.matcher.UniversalFamilyURLMatcher;
import com.garbelix.sdk.utils.modules.matcher.scheme.HTTPSScheme;
import com.garbelix.sdk.utils.modules.matcher.scheme.IURLScheme;
import com.garbelix.sdk.utils.modules.matcher.service.IURLService;
import com.garbelix.sdk.utils.modules.matcher.service.NodeSerivce;

import java.util.Locale;

/**
 * 配置请求的URL调度器
 */
public class AppConfMatcher implements IURLMatcher {

    protected GPCConfiguration configuration;
    protected String name;
    protected GPCSDKConstant.GPCAppConfigContentFormat format;
    /**
     * Chosen once in the constructor and never replaced, so later changes to the configuration's
     * family do not switch the host source.
     */
    protected IURLMatcher urlMatcher;
    protected GPCSDKConstant.CDNType cdnType;

    /**
     * constructor
     */
    public AppConfMatcher(GPCConfiguration configuration,
                          String name,
                          GPCSDKConstant.GPCAppConfigContentFormat format,
                          GPCSDKConstant.CDNType cdnType) {
        this.configuration = configuration;
        this.cdnType = cdnType;
        this.name = name;
        this.format = format;
        // Families other than the one checked here all fall through to the node-service based
        // matcher.
        if (configuration.getFamily() == GPCSDKConstant.GPCFamily.SKY_UNION) {
            urlMatcher = new SkyUnionUrlMatcher(cdnType);
        } else {
            urlMatcher = new DefaultFamilyUrlMatcher(configuration, cdnType);
        }
    }

    @Override
    public String URL() {
        String suffixName = "";
        // Only JSON and XML get a file extension; any other format value leaves the suffix empty,
        // giving a path that ends in the bare name.
        switch (format) {
            case JSON:
                suffixName = ".json";
                break;
            case XML:
                suffixName = ".xml";
                break;
            default:
                break;
        }

        // For example, with a JSON format, game id 1001 and name "main", this yields the host
        // followed by "/appconf/1001/main.json?v=4".
        return String.format(Locale.US, urlMatcher.URL() + "/appconf/%s/%s%s?v=4",
                configuration.getGameId(),
                name,
                suffixName);
    }

    /**
     * Maps each CDN type to a fixed HTTPS host; the default branch returns the same host as
     * `STATIC_ADDRESS`.
     */
    private static class SkyUnionUrlMatcher implements IURLMatcher {

        protected GPCSDKConstant.CDNType cdnType;

        /**
         * constructor
         */
        public SkyUnionUrlMatcher(GPCSDKConstant.CDNType cdnType) {
            this.cdnType = cdnType;
        }


        @Override
        public String URL() {
            // A null `cdnType` makes this enum switch throw `NullPointerException`, because Java
            // switches on an enum through its ordinal.
            switch (cdnType) {
                case STATIC_ADDRESS:
                    return "https://config." + RootNameTable.skyunion();
                case DYNAMIC_ADDRESS:
                    return "https://config-snd.publisher.example";
                case SND_ADDRESS:
                    return "https://standby-config." + RootNameTable.skyunion();
                default:
                    return "https://config." + RootNameTable.skyunion();
            }
        }
    }

    /**
     * Supplies only an HTTPS scheme and a service named "config" carrying the CDN type; how these
     * combine into the host is decided by `UniversalFamilyURLMatcher`.
     */
    private static class DefaultFamilyUrlMatcher extends UniversalFamilyURLMatcher {

        protected GPCSDKConstant.CDNType cdnType;

        /**
         * constructor
         */
        public DefaultFamilyUrlMatcher(GPCConfiguration configuration, GPCSDKConstant.CDNType cdnType) {
            super(configuration);
            this.cdnType = cdnType;
        }

        @NonNull
        @Override
        public IURLScheme scheme() {
            return new HTTPSScheme();
        }

        @NonNull
        @Override
        public IURLService service() {
            // A new service object is built on every call, so the CDN type in effect is whatever
            // the field holds at that moment.
            return new NodeSerivce(this.cdnType, "config");
        }
    }
}

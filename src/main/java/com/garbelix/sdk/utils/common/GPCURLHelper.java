/*
 * Builds service URLs from the current configuration by subclassing UniversalFamilyURLMatcher with
 * an HTTPS scheme and a named service, then appending fixed API paths to the gateway. The
 * configuration is read on every call, so no URL is cached.
 */
package com.garbelix.sdk.utils.common;

import androidx.annotation.NonNull;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.utils.modules.matcher.UniversalFamilyURLMatcher;
import com.garbelix.sdk.utils.modules.matcher.scheme.HTTPSScheme;
import com.garbelix.sdk.utils.modules.matcher.scheme.IURLScheme;
import com.garbelix.sdk.utils.modules.matcher.service.IURLService;
import com.garbelix.sdk.utils.modules.matcher.service.NormalURLService;

/**
 * URLs of the maker's services for the current configuration.
 */
public class GPCURLHelper {

    /**
     * The API gateway, "https://apis." + the family's root name.
     */
    public static String getAPIGateway() {
        return getHTTPSURL("apis");
    }

    /**
     * "https://" + service + "." + the family's root name.
     */
    public static String getHTTPSURL(final String service) {
        // A new anonymous subclass is made per call. Scheme and service are fixed here, and the
        // matcher derives the host from the configuration.
        return new UniversalFamilyURLMatcher(GPCConfigurationManager.sharedInstance().configuration()) {
            @NonNull
            @Override
            public IURLScheme scheme() {
                return new HTTPSScheme();
            }

            @NonNull
            @Override
            public IURLService service() {
                return new NormalURLService(service);
            }
        }.URL();
    }

    public static String getInGameReportingApi() {
        return getAPIGateway() + "/report_center/report_info/";
    }

    public static String getAppRatingFeedbackAPI() {
        return getAPIGateway() + "/report_center/report_info/score/do";
    }

    public static String getAppRatingAPI(String gameId, String distributor) {
        // Segments are joined as given, without encoding: gameId "123" and distributor "store"
        // give the gateway plus "/appdist/123/store".
        return getAPIGateway() + "/appdist/" + gameId + "/" + distributor;
    }
}

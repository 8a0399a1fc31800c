/*
 * Overrides the scheme and service of UniversalFamilyURLMatcher so that the rating service's
 * addresses use HTTPS and the service name "rating". The configuration passes straight to the base
 * class.
 */
package com.garbelix.sdk.apprating.url;

import androidx.annotation.NonNull;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.utils.modules.matcher.UniversalFamilyURLMatcher;
import com.garbelix.sdk.utils.modules.matcher.scheme.HTTPSScheme;
import com.garbelix.sdk.utils.modules.matcher.scheme.IURLScheme;
import com.garbelix.sdk.utils.modules.matcher.service.IURLService;
import com.garbelix.sdk.utils.modules.matcher.service.NormalURLService;

/**
 * The app rating service: store lookup (/appdist) and the feedback page (/score).
 */
public class AppRatingUrlProvider extends UniversalFamilyURLMatcher {

    public AppRatingUrlProvider(GPCConfiguration configuration) {
        super(configuration);
    }

    @NonNull
    @Override
    public IURLScheme scheme() {
        // A new scheme object on each call; none is cached.
        return new HTTPSScheme();
    }

    @NonNull
    @Override
    public IURLService service() {
        // The service name is fixed and does not depend on the configuration.
        return new NormalURLService("rating");
    }
}

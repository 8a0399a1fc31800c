package com.garbelix.sdk.utils.modules.matcher;

import androidx.annotation.NonNull;

import com.garbelix.sdk.utils.modules.matcher.domain.IURLDomain;
import com.garbelix.sdk.utils.modules.matcher.scheme.IURLScheme;
import com.garbelix.sdk.utils.modules.matcher.service.IURLService;

/**
 * "scheme://service.domain", e.g. "https://verify." + the root domain.
 */
public abstract class BaseURLMatcher implements IURLMatcher {

    @NonNull
    public abstract IURLDomain domain();

    @NonNull
    public abstract IURLScheme scheme();

    @NonNull
    public abstract IURLService service();

    @Override
    public String URL() {
        return scheme().scheme() + "://" + service().service() + "." + domain().domain();
    }
}

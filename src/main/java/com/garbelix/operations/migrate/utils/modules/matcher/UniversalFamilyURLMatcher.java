package com.garbelix.operations.migrate.utils.modules.matcher;

import androidx.annotation.NonNull;

import com.garbelix.operations.migrate.SDKConstant;
import com.garbelix.operations.migrate.utils.common.RootNameTable;
import com.garbelix.operations.migrate.utils.modules.matcher.scheme.IURLScheme;
import com.garbelix.operations.migrate.utils.modules.matcher.service.IURLService;

/**
 * scheme://service.root, where root is the root name of the provider's family.
 */
public abstract class UniversalFamilyURLMatcher implements IURLMatcher {
    protected URLMatcherProvider provider;

    public UniversalFamilyURLMatcher(URLMatcherProvider provider) {
        this.provider = provider;
    }

    @NonNull
    public abstract IURLScheme scheme();

    @NonNull
    public abstract IURLService service();

    @Override
    public String URL() {
        String root = provider.getFamily() == SDKConstant.Family.SKY_UNION ? RootNameTable.skyunion() : RootNameTable.global();
        return scheme().scheme() + "://" + service().service() + "." + root;
    }
}

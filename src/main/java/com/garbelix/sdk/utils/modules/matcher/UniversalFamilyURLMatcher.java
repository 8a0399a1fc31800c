package com.garbelix.sdk.utils.modules.matcher;

import androidx.annotation.NonNull;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.utils.common.RootNameTable;
import com.garbelix.sdk.utils.modules.matcher.domain.IURLDomain;

/**
 * A matcher whose domain is the root name of the configuration's family.
 */
public abstract class UniversalFamilyURLMatcher extends BaseURLMatcher {
    protected GPCConfiguration configuration;

    public UniversalFamilyURLMatcher(GPCConfiguration configuration) {
        this.configuration = configuration;
    }

    @NonNull
    @Override
    public IURLDomain domain() {
        return new IURLDomain() {
            @Override
            public String domain() {
                return configuration.getFamily() == GPCSDKConstant.GPCFamily.SKY_UNION
                        ? RootNameTable.skyunion() : RootNameTable.global();
            }
        };
    }
}

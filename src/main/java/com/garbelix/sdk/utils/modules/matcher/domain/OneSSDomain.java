package com.garbelix.sdk.utils.modules.matcher.domain;

import com.garbelix.sdk.utils.common.RootNameTable;

/**
 * The domain of the one-stop services (real-name verification).
 */
public class OneSSDomain implements IURLDomain {
    @Override
    public String domain() {
        return RootNameTable.global();
    }
}

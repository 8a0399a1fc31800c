package com.garbelix.operations.migrate.utils.modules.matcher;

import com.garbelix.operations.migrate.SDKConstant;

public interface URLMatcherProvider {
    SDKConstant.Family getFamily();
}

package com.garbelix.operations.migrate.service.helper.prefixengine.ag;

import com.garbelix.operations.migrate.utils.common.ServiceURLBuilder;
import com.garbelix.operations.migrate.utils.modules.matcher.IURLsMatcher;

/**
 * The gateway's URL: the first prefix of the server list, else the first of the matcher's URLs.
 */
public class APIGatewayURLBuilder extends ServiceURLBuilder {
    private final IURLsMatcher matcher;

    public APIGatewayURLBuilder(IURLsMatcher matcher) {
        this.matcher = matcher;
    }

    @Override
    public String build() {
        return (prefixes.isEmpty() ? matcher.URLs().get(0) : prefixes.get(0).getUrl()) + path;
    }
}

package com.garbelix.operations.migrate.utils.modules.matcher.scheme;

public class HTTPScheme implements IURLScheme {
    @Override
    public String scheme() {
        return "http";
    }
}

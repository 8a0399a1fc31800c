package com.garbelix.operations.migrate.service.helper.prefixengine;

/**
 * One URL prefix (scheme and host) of a service.
 */
public class LinkInfo {
    private final String url;

    public LinkInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

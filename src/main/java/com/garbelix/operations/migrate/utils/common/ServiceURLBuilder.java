package com.garbelix.operations.migrate.utils.common;

import com.garbelix.operations.migrate.service.helper.prefixengine.LinkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a service URL: a prefix (scheme and host) and a path.
 */
public abstract class ServiceURLBuilder {
    protected List<LinkInfo> prefixes = new ArrayList<>();
    protected String path = "";

    public void setPath(String path) {
        this.path = path;
    }

    public void setPrefixes(List<LinkInfo> prefixes) {
        this.prefixes = prefixes;
    }

    public abstract String build();
}

package com.garbelix.operations.migrate.utils.modules.matcher;

/**
 * One service URL: scheme and host, without a trailing "/".
 */
public interface IURLMatcher {
    String URL();
}

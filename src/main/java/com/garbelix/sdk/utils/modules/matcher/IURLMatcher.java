package com.garbelix.sdk.utils.modules.matcher;

/**
 * Gives a service's base URL, without a trailing "/".
 */
public interface IURLMatcher {
    String URL();
}

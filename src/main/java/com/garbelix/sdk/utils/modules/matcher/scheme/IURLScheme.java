package com.garbelix.sdk.utils.modules.matcher.scheme;

public interface IURLScheme {
    String scheme();
}

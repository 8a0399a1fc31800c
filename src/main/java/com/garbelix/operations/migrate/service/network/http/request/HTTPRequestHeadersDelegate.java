package com.garbelix.operations.migrate.service.network.http.request;

import java.util.Map;

/**
 * Gives headers that are added to a request when it is sent.
 */
public interface HTTPRequestHeadersDelegate {
    Map<String, String> getHeaders();
}

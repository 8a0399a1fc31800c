package com.garbelix.sdk.service.request.client;

import java.util.Map;

/**
 * Signed calls to one of the maker's services; paths are relative to the client's base URL.
 */
public interface IServiceClient {
    void get(String path, Map<String, String> params, Map<String, String> headers, ServiceClientResponseListener listener);

    void post(String path, Map<String, String> params, Map<String, String> headers, ServiceClientResponseListener listener);
}

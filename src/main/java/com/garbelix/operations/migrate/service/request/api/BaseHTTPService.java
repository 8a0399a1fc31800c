package com.garbelix.operations.migrate.service.request.api;

import com.garbelix.operations.migrate.service.network.http.HTTPClient;

/**
 * An HTTPService that sends its calls through one HTTPClient.
 */
public abstract class BaseHTTPService implements HTTPService {
    public HTTPClient restAPIClient;

    public BaseHTTPService(HTTPClient restAPIClient) {
        this.restAPIClient = restAPIClient;
    }
}

package com.garbelix.operations.service;

import android.content.Context;

import com.garbelix.operations.service.net.HTTPRequest;

/**
 * A service of a module's own host; its calls run on the calling thread.
 */
public class BaseService {
    private final HTTPRequest httpRequest = new HTTPRequest();

    public BaseService(Context context) {
    }

    public HTTPRequest createHTTPRequest() {
        return httpRequest;
    }
}

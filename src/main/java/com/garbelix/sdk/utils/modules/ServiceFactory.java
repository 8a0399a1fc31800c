package com.garbelix.sdk.utils.modules;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.service.interceptors.HeaderIGXVerInterceptor;
import com.garbelix.sdk.service.request.api.GenericSingleLinkImpl;
import com.garbelix.sdk.service.request.api.HTTPService;
import com.garbelix.sdk.service.request.client.IServiceClient;
import com.garbelix.sdk.service.request.client.SimpleServiceClient;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.service.request.general.LegacyServiceClient;
import com.garbelix.sdk.utils.common.GPCURLHelper;

/**
 * Clients of the API gateway (GPCURLHelper.getAPIGateway()): paths are relative to it, and
 * requests under /ums carry their API version (IGG-Ver).
 */
public class ServiceFactory {
    private HTTPService gateway() {
        HTTPService gateway = GenericSingleLinkImpl.create(GPCURLHelper.getAPIGateway(), null);
        gateway.addHTTPInterceptor(new HeaderIGXVerInterceptor());
        return gateway;
    }

    /**
     * Signed calls with the current game id and secret key.
     */
    public IServiceClient getServiceClient() {
        GPCConfiguration configuration = GPCConfigurationManager.sharedInstance().configuration();
        return new SimpleServiceClient(gateway(), "1.0", configuration.getGameId(), configuration.getSecretKey());
    }

    public ILegacyServiceClient getService() {
        return new LegacyServiceClient(gateway());
    }
}

package com.garbelix.operations.migrate.utils.modules;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.service.helper.prefixengine.RuleType;
import com.garbelix.operations.migrate.service.helper.prefixengine.ServiceURLBuilderManager;
import com.garbelix.operations.migrate.service.interceptors.HeaderIGXVerInterceptor;
import com.garbelix.operations.migrate.service.network.http.HTTPClientImpl;
import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.HTTPInterceptor;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.service.request.api.HTTPService;
import com.garbelix.operations.migrate.service.request.api.SingleLinkImpl;
import com.garbelix.operations.migrate.service.request.prefixe.ServiceCallDefaultCommonHeadsBuilder;

import java.util.HashMap;

/**
 * Clients of the API gateway: paths are relative to the gateway's URL, and every request carries
 * the signed common heads (then its IGG-Ver by path).
 */
public class ServiceFactory {
    private final Configuration configuration;
    private final ServiceURLBuilderManager urlBuilderManager;

    public ServiceFactory(Configuration configuration, ServiceURLBuilderManager urlBuilderManager) {
        this.configuration = configuration;
        this.urlBuilderManager = urlBuilderManager;
    }

    public HTTPService getHTTPService() {
        HTTPClientImpl client = new HTTPClientImpl();
        client.addHTTPInterceptor(new HTTPInterceptor() {
            @Override
            public void interceptRequest(HTTPRequest httpRequest) {
                httpRequest.getHeaders().addHeaders(new ServiceCallDefaultCommonHeadsBuilder(configuration.getGameId(),
                        configuration.getSecretKey(), "1.0").build(httpRequest.getUrl().getFile(), new HashMap<>()));
            }

            @Override
            public void interceptResponse(HTTPRequest httpRequest, HTTPResponse httpResponse) {
            }

            @Override
            public void interceptException(HTTPRequest httpRequest, HTTPException e) {
            }
        });
        client.addHTTPInterceptor(new HeaderIGXVerInterceptor());
        return new SingleLinkImpl(urlBuilderManager.getServiceURLBuilder(configuration, RuleType.APIGATEWAY, "").build(), client);
    }
}

/*
 * Adds a version header to outgoing requests whose URL path begins with one of a fixed set of
 * prefixes, each mapped to a version constant from APIGateway_API. The static rule list is filled
 * once at class load and read in order by interceptRequest; the response and exception hooks do
 * nothing.
 */
package com.garbelix.operations.migrate.service.interceptors;

import android.text.TextUtils;

import com.garbelix.operations.migrate.service.helper.APIGateway_API;
import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.HTTPInterceptor;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HeaderIGXVerInterceptor implements HTTPInterceptor {

    /**
     * Static, so every instance shares one list; order matters because the first rule whose prefix
     * matches is the one applied.
     */
    public static List<PathVersionRule> targets = new ArrayList<>();

    static {
        targets.add(new PathVersionRule("/ums/member", APIGateway_API.UMS_MEMBER_VERSION));
        targets.add(new PathVersionRule("/ums/policy", APIGateway_API.UMS_POLICY_VERSION));
        targets.add(new PathVersionRule("/ums/verify", APIGateway_API.UMS_VERIFY_VERSION));
    }

    @Override
    public void interceptRequest(HTTPRequest httpRequest) {
        URL url = httpRequest.getUrl();
        for (PathVersionRule p: targets) {
            // This is a plain string prefix test rather than a path-segment test, so a path such
            // as /ums/membership also takes the /ums/member version; an empty path matches no
            // rule.
            if(!TextUtils.isEmpty(url.getPath()) && url.getPath().startsWith(p.pathPrefix)) {
                httpRequest.getHeaders().addHeader("IGG-Ver", p.version);
                // Stopping at the first match means at most one version header is added per
                // request.
                break;
            }
        }
    }

    @Override
    public void interceptResponse(HTTPRequest httpRequest, HTTPResponse httpResponse) {

    }

    @Override
    public void interceptException(HTTPRequest httpRequest, HTTPException e) {

    }

    public static class PathVersionRule{
        public String pathPrefix;
        public String version;
        public PathVersionRule(String pathPrefix, String version) {
            this.pathPrefix = pathPrefix;
            this.version = version;
        }
    }
}

/*
 * Adds a fixed API version header to an outgoing request when its URL path starts with one of a
 * static list of path prefixes. Only the request hook does anything; the response and exception
 * hooks do nothing.
 */
package com.garbelix.sdk.service.interceptors;

import android.text.TextUtils;

import com.garbelix.sdk.service.network.http.HTTPException;
import com.garbelix.sdk.service.network.http.HTTPInterceptor;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HeaderIGXVerInterceptor implements HTTPInterceptor {

    /**
     * This list is public, static and mutable, and its order matters because the first matching
     * prefix wins.
     */
    public static List<PathVersionTarget> targets = new ArrayList<>();

    static {
        targets.add(new PathVersionTarget("/ums/member", "2.4"));
        targets.add(new PathVersionTarget("/ums/policy", "1.1"));
        targets.add(new PathVersionTarget("/ums/verify", "2.1"));
    }

    @Override
    public void interceptRequest(HTTPRequest request) {
        URL url = request.getUrl();
        for(PathVersionTarget target: targets){
            // Matching is by plain prefix, so "/ums/member/login" and "/ums/membership" both get
            // version "2.4".
            if(!TextUtils.isEmpty(url.getPath()) && url.getPath().startsWith(target.path)){
                request.getHeaders().addHeader("IGG-Ver", target.version);
                // Stopping at the first match means at most one version header is added per
                // request.
                break;
            }
        }
    }

    @Override
    public void interceptResponse(HTTPRequest request, HTTPResponse response) {

    }

    @Override
    public void interceptException(HTTPRequest request, HTTPException exception) {

    }

    private static class PathVersionTarget {
        String path;
        String version;
        public PathVersionTarget(String path, String version){
            this.path = path;
            this.version = version;
        }
    }
}

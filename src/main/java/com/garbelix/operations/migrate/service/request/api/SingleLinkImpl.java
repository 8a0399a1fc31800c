/*
 * Sends HTTP requests through the inherited restAPIClient and resolves each path against an
 * optional base URL. Every get and post variant builds an HTTPRequest with the builder and hands
 * it to restAPIClient.request. It then enqueues the caller's callback on the returned HTTPCall and
 * returns that call. When restAPIClient is null it returns null and sends nothing. The shorter
 * overloads forward to fuller ones, passing null or false for the options they lack: get(path,
 * params, headers, callback) ends in the hasBody form, and the three- and two-option post
 * overloads end in the eight-argument form.
 */
package com.garbelix.operations.migrate.service.request.api;

import com.garbelix.operations.migrate.service.network.http.HTTPCall;
import com.garbelix.operations.migrate.service.network.http.HTTPClient;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestBody;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestConfig;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestStringBody;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestWriteListener;
import com.garbelix.operations.migrate.utils.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class SingleLinkImpl extends BaseHTTPService {
    public static final String TAG = "SingleLinkHTTPServiceImpl";
    /**
     * Null when the constructor received a null, empty or malformed string, and every request then
     * uses path alone as its full address. Otherwise the base's string form is joined to path with
     * no separator added, so a base ending in /v1 and a path /users give .../v1/users.
     */
    public URL baseUrl;

    public SingleLinkImpl(String baseUrl, HTTPClient restAPIClient) {
        super(restAPIClient);
        if (baseUrl != null && !"".equals(baseUrl)) {
            try {
                this.baseUrl = new URL(baseUrl);
            } catch (MalformedURLException e) {
                Log.e(TAG, "", e);
            }
        }
    }

    @Override
    public HTTPCall get(String path, Map<String, String> params, Map<String, String> headers,
                        HTTPServiceCallback callback) {
        // Forwards with hasBody false, so params go to the URL rather than into a body.
        return get(path, params, headers, false, callback);
    }

    /**
     * The argument order here is headers before params, the reverse of get. The params map becomes
     * a string body, not URL query values.
     */
    @Override
    public HTTPCall post(String path, Map<String, String> headers,
                         Map<String, String> params, HTTPServiceCallback callback) {
        if (restAPIClient == null) {
            return null;
        }
        HTTPRequest request = new HTTPRequest.Builder()
                .url(baseUrl != null? baseUrl.toString()+path : path)
                .method("POST")
                .headers(headers)
                .body(new HTTPRequestStringBody(params))
                .build();
        HTTPCall call = restAPIClient.request(request);
        call.enqueue(callback);
        return call;
    }

    @Override
    public HTTPCall get(String path, Map<String, String> params, Map<String, String> headers, boolean hasBody,
                        HTTPServiceCallback callback) {
        if (restAPIClient == null) {
            return null;
        }

        HTTPRequest.Builder builder = new HTTPRequest.Builder();
        // With hasBody, params are sent as a string body and output is enabled, even though the
        // method is GET. Without it, params go to the url overload that takes them and output
        // stays disabled.
        if (hasBody) {
            builder.url(baseUrl != null? baseUrl.toString()+path : path );
            builder.body(new HTTPRequestStringBody(params));
        } else {
            builder.url(baseUrl != null? baseUrl.toString()+path : path, params );
        }
        builder.method("GET");
        builder.setEnableDoOutput(hasBody);
        builder.headers(headers);
        HTTPRequest request = builder.build();
        HTTPCall call = restAPIClient.request(request);
        call.enqueue(callback);
        return call;
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> params
            , HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig
            , HTTPServiceCallback callback) {
        if (restAPIClient == null) {
            return null;
        }
        HTTPRequest request = new HTTPRequest.Builder()
                .url(baseUrl != null? baseUrl.toString()+path : path)
                .method("POST")
                .headers(headers)
                .body(new HTTPRequestStringBody(params))
                .headersDelegate(headersDelegate)
                .requestConfig(requestConfig)
                .build();
        HTTPCall call = restAPIClient.request(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * Unlike the hasBody get, this variant always puts params on the URL, and it also passes a
     * headers delegate and a request config to the builder.
     */
    @Override
    public HTTPCall get(String path, Map<String, String> params, Map<String, String> headers, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback callback) {
        if (restAPIClient == null) {
            return null;
        }

        HTTPRequest request = new HTTPRequest.Builder()
                .url(baseUrl != null? baseUrl.toString()+path :path,params)
                .method("GET")
                .headers(headers)
                .headersDelegate(headersDelegate)
                .requestConfig(requestConfig)
                .build();
        HTTPCall call = restAPIClient.request(request);
        call.enqueue(callback);
        return call;
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, HTTPRequestBody requestBody, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback callback) {
        // Forwards with null URL params.
        return post(path, headers, null, requestBody, headersDelegate, requestConfig, callback);
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> urlParams, HTTPRequestBody requestBody, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback callback) {
        // Forwards with a null write listener.
        return post(path, headers, urlParams,requestBody,headersDelegate,null,requestConfig,callback);
    }

    /**
     * The fullest post: urlParams go to the url overload, and requestBody is sent as given. The
     * map-based posts instead turn their params into a string body.
     */
    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> urlParams,
                         HTTPRequestBody requestBody, HTTPRequestHeadersDelegate headersDelegate,
                         HTTPRequestWriteListener writeListener,
                         HTTPRequestConfig requestConfig, HTTPServiceCallback callback) {
        if (restAPIClient == null) {
            return null;
        }
        HTTPRequest request = new HTTPRequest.Builder()
                .url( baseUrl != null? baseUrl.toString()+path : path  ,urlParams)
                .method("POST")
                .headers(headers)
                .body(requestBody)
                .headersDelegate(headersDelegate)
                .writeListener(writeListener)
                .requestConfig(requestConfig)
                .build();
        HTTPCall call = restAPIClient.request(request);
        call.enqueue(callback);
        return call;
    }

}

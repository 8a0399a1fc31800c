/*
 * Sends signed service calls. Each get or post builds a header set with the game and device
 * identifiers, signs those headers together with the params, path and secret key, and hands the
 * result to an HTTPService. Callback then unpacks the answer into the listener's success,
 * business-error or failure codes. A new nonce is taken from the clock on each call, so every
 * call's signature differs.
 */
package com.garbelix.sdk.service.request.client;

import com.garbelix.sdk.GPCIdsManager;
import com.garbelix.sdk.service.network.http.HTTPException;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.request.api.GenericSingleLinkImpl;
import com.garbelix.sdk.service.request.api.HTTPService;
import com.garbelix.sdk.service.request.api.HTTPServiceCallback;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.HttpParamsSigner;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls with the game's headers (IGG-GameId, IGG-UDID, IGG-UIID, IGG-NonceStr, IGG-Ver) and IGG-Sign:
 * the MD5 of those headers, the params, "Resource" (the path) and "key" (the secret key), sorted by
 * name as "k=v&k=v".
 */
public class SimpleServiceClient implements IServiceClient {
    private final HTTPService service;
    private final String apiVersion;
    private final String gameId;
    private final String secretKey;

    public SimpleServiceClient(String baseUrl, String apiVersion, String gameId, String secretKey) {
        this(GenericSingleLinkImpl.create(baseUrl, null), apiVersion, gameId, secretKey);
    }

    public SimpleServiceClient(HTTPService service, String apiVersion, String gameId, String secretKey) {
        this.service = service;
        this.apiVersion = apiVersion;
        this.gameId = gameId;
        this.secretKey = secretKey;
    }

    @Override
    public void get(String path, Map<String, String> params, Map<String, String> headers, ServiceClientResponseListener listener) {
        // GET params go into the query and are signed the same way as POST params.
        service.get(path, params, signedHeaders(path, params, headers), null, null, new Callback(listener));
    }

    @Override
    public void post(String path, Map<String, String> params, Map<String, String> headers, ServiceClientResponseListener listener) {
        // For POST, params become the form body while the signed headers travel alongside it.
        service.post(path, signedHeaders(path, params, headers), params, null, null, new Callback(listener));
    }

    private Map<String, String> signedHeaders(String path, Map<String, String> params, Map<String, String> headers) {
        Map<String, String> signed = new HashMap<>();
        if (headers != null) {
            signed.putAll(headers);
        }
        // The identity headers are put after the caller's, so a caller header with the same name
        // is overwritten.
        signed.put("IGG-GameId", gameId);
        signed.put("IGG-NonceStr", String.valueOf(System.currentTimeMillis()));
        signed.put("IGG-UDID", ModulesManager.dataCenterModule().getGuestDeviceId());
        signed.put("IGG-UIID", GPCIdsManager.sharedInstance().getUIID());
        // The signing map starts as a copy of all headers so far, caller headers included. A param
        // with the same name as a header replaces that header's value there.
        Map<String, String> signing = new HashMap<>(signed);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    signing.put(param.getKey(), param.getValue());
                }
            }
        }
        // Path and secret key go in last, so a param named "Resource" or "key" is overridden. The
        // key is signed but never sent as a header.
        signing.put("Resource", path);
        signing.put("key", secretKey);
        signed.put("IGG-Sign", new HttpParamsSigner().signByOrderAsc(signing));
        // The version header is added after signing, so it is not among the signed values.
        signed.put("IGG-Ver", apiVersion);
        return signed;
    }

    private static class Callback implements HTTPServiceCallback {
        private final ServiceClientResponseListener listener;

        Callback(ServiceClientResponseListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResponse(HTTPRequest request, HTTPResponse response) {
            // Status is checked first, so a non-2xx answer fails with 6000 even when it carries a
            // JSON body.
            if (!response.isSuccess()) {
                listener.onFail(6000);
                return;
            }
            String body = response.getBody() == null ? "" : response.getBody().getString();
            if (body.isEmpty()) {
                listener.onFail(5000);
                return;
            }
            JSONObject json;
            int code;
            try {
                json = new JSONObject(body);
                // A body that is not JSON, or that lacks an integer error.code, falls through to
                // 5001.
                code = json.getJSONObject("error").getInt("code");
            } catch (JSONException e) {
                listener.onFail(5001);
                return;
            }
            if (code == 0) {
                listener.onSuccess(json);
            } else {
                listener.onBusinessError(code, json);
            }
        }

        @Override
        public void onConnectionError(HTTPRequest request, HTTPException exception) {
            listener.onFail(4000);
        }
    }
}

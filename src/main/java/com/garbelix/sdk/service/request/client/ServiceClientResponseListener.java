package com.garbelix.sdk.service.request.client;

import org.json.JSONObject;

/**
 * The outcome of a service call in the envelope {"error":{"code":..},"data":..}: code 0 gives
 * onSuccess with the whole JSON, another code onBusinessError; no usable answer gives onFail with
 * 4000 (no connection), 6000 (HTTP status not a success), 5000 (empty body) or 5001 (not JSON).
 */
public interface ServiceClientResponseListener {
    void onSuccess(JSONObject response);

    void onBusinessError(int businessErrorCode, JSONObject response);

    void onFail(int failCode);
}

/*
 * generator parses a service's JSON body once into its error part and optional data object;
 * isSuccess and the getters then read the fields it set.
 */
package com.garbelix.operations.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The services' answer: {"error":{"code":0,"message":""},"data":{...}}; code 0 is success.
 */
public class GeneralResponse {

    public static class Error {
        private final int code;
        private final String message;

        Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    private Error error;
    private JSONObject data;

    /**
     * A body without an "error" object, or whose code is not a number, throws JSONException; a
     * missing message becomes "" and a missing or non-object data becomes null. Example:
     * {"error":{"code":3}} gives code 3, message "", data null, isSuccess false.
     */
    public static GeneralResponse generator(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        JSONObject error = json.getJSONObject("error");
        GeneralResponse response = new GeneralResponse();
        response.error = new Error(error.getInt("code"), error.optString("message"));
        response.data = json.optJSONObject("data");
        return response;
    }

    public boolean isSuccess() {
        return error.code == 0;
    }

    public Error getError() {
        return error;
    }

    public JSONObject getData() {
        return data;
    }
}

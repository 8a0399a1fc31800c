/*
 * Fetches an auth code for a game account in two ways: getIMAuthCode sends a CGI GET request with
 * the app, game, account and session values and reports through IGGIMAuthCodeListener, while
 * requestAuthCodeForApp hands the current session's access key to WeGamersService. Both services
 * are built once in the constructor and reused by later calls. Request errors are remapped by
 * convertException into an outer error that wraps one rebuilt from the raw code. A reply without
 * an auth code becomes an error carrying the server's numeric code.
 */
package com.syvitia.sdk.wegamers;

import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.cgi.CGIRequestListener;
import com.syvitia.sdk.service.request.cgi.ICGIService;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.sdk.wegamers.service.WeGamersService;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGIMAuthPermission {

    private static final String TAG = "IGGIMAuthPermission";
    /**
     * Created by the service factory in the constructor; getIMAuthCode sends every request through
     * this one instance.
     */
    private ICGIService cgiService;
    private WeGamersService weGamersService;

    public interface IGGIMAuthCodeListener {
        void onGetAuthCodeFinished(IGGException error, String authCode);
    }

    public interface IGGRequestAuthCodeForAppListener {
        void onComplete(IGGException error, String authCode);
    }

    public IGGIMAuthPermission() {
        this.cgiService = Factory.serviceFactory().createCGIService();
        this.weGamersService = new WeGamersService();
    }

    /**
     * The result arrives later, in the CGI callback. On success the error is the none exception
     * and authCode is set; on each failure path handled below, authCode is null.
     */
    public void getIMAuthCode(String gameId, String iggId, String session, String authKey, final IGGIMAuthCodeListener listener) {

        // The argument names differ from the request fields: authKey is sent as app_id and session
        // as access_key.
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", authKey);
        params.put("game_id", gameId);
        params.put("igg_id", iggId);
        params.put("access_key", session);

        this.cgiService.get(IGGURLHelper.getWeChatAPI("/permission/request"), params
                , new IGGDefaultRequestHeaders(),new CGIRequestListener() {
                    @Override
                    public void onCGIRequestFinished(IGGException error, JSONObject data, String response) {

                        // Request failures are not passed on raw: convertException maps the
                        // error's code to one of the 3001xx outer errors first.
                        if(error.isOccurred()) {
                            LogUtils.w(TAG, "getIMAuthCode request failed: " + response);
                            listener.onGetAuthCodeFinished(convertException(error), null);
                            return;
                        }

                        LogUtils.w(TAG, "getIMAuthCode request: " + response);

                        try {
                            // A present, non-null auth_code is the only success case; any other
                            // reply is read as a failure body holding an underlying object.
                            if (!data.isNull("auth_code")) {
                                listener.onGetAuthCodeFinished(IGGException.noneException(), data.getString("auth_code"));
                            } else {

                                // The failure body must hold underlying.code as a numeric string,
                                // for example "42", which becomes number 42 in a 300104/10 error.
                                JSONObject underlying = data.getJSONObject("underlying");
                                String codeStr = underlying.getString("code");
                                underlying.getString("message");

                                listener.onGetAuthCodeFinished(IGGExceptionUtils.instantiatedIGGException("300104", "10", Integer.parseInt(codeStr)), null);
                            }
                        }catch (JSONException e){
                            LogUtils.w(TAG, "getIMAuthCode JSONException: " + e.getMessage());
                            listener.onGetAuthCodeFinished(IGGExceptionUtils.instantiatedIGGException("300103", "20", 301), null);
                            LogUtils.e(TAG, "", e);
                        }
                    }
                });
    }

    /**
     * Picks an outer error from the numeric error code and keeps the raw code in an underlying
     * exception. For example, "5000" and "5001" give 300103/20, "4000" and "6000" give 300102/32,
     * and any other number gives 300101/10. A code that is not an integer is logged, leaves code
     * at 0 and so also gets 300101/10.
     */
    private IGGException convertException(IGGException error) {

        IGGException err = IGGException.exception(error.getCode());
        int code = 0;
        try {
            code = Integer.parseInt(error.getCode());
        }catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        IGGException outerErr = null;
        switch (code) {
            case 5000 : {
                outerErr = IGGException.exception("300103", "20").underlyingException(err);
            }
            break;
            case 5001 : {
                outerErr = IGGException.exception("300103", "20").underlyingException(err);
            }
            break;
            case 4000 :
            case 6000 : {
                outerErr = IGGException.exception("300102", "32").underlyingException(err);
            }
            break;
            default:
                outerErr = IGGException.exception("300101", "10").underlyingException(err);
                break;
        }

        return outerErr;
    }

    /**
     * The access key is read from the current session when this method is called, not when the
     * object is built. The listener is passed straight to WeGamersService.
     */
    public void requestAuthCodeForApp(String appId, final IGGRequestAuthCodeForAppListener listener) {

        String accessKey = IGGSessionManager.sharedInstance().currentSession().getAccesskey();

        this.weGamersService.requestAuthCodeForApp( accessKey,  appId, listener);

    }
}

/*
 * Fetches the prime membership user profile through a shared HTTPService and reports it to an
 * OnUpdateResultCallback. update calls httpService.get directly, with no ExcutorUtils step, and
 * the outcome arrives in an HTTPServiceCallback. That callback filters in three layers: connection
 * errors first, then a non-success HTTP status, then the success flag of the GeneralResponse
 * envelope. Exceptions while the body is read or parsed are caught and treated like any other
 * failure.
 */
package app.valvavik.service;

import android.content.Context;

import com.garbelix.operations.helper.GeneralResponse;
import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.service.request.api.HTTPService;
import com.garbelix.operations.migrate.service.request.api.HTTPServiceCallback;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.service.IMessageStateManager;
import com.garbelix.operations.service.OnUpdateResultCallback;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.primemembership.helper.PrimeMembershipUserProfiles;

import java.util.HashMap;
import java.util.Map;

/**
 * Same contract as ValvaVikService, but it uses the HTTPService from ModulesManager. Every
 * outcome reaches onResult once, with null meaning failure.
 */
public class ValvaVikServiceAGImpl implements IMessageStateManager<PrimeMembershipUserProfiles> {

    public static final String TAG = "ValvaVikServiceAGImpl";

    /**
     * Taken from ModulesManager's service factory when the object is built. Because the field is
     * public, another HTTPService can be assigned before update runs, and update reads the field
     * at call time.
     */
    public HTTPService httpService = ModulesManager.serviceFactory().getHTTPService();

    public ValvaVikServiceAGImpl(Context context) {
    }

    @Override
    public void update(final String ssoId,final String ssoToken, final OnUpdateResultCallback<PrimeMembershipUserProfiles> listener) {
        // Unlike ValvaVikService, the token goes as the sso_token request parameter, and no
        // headers are passed.
        Map<String, String> params = new HashMap<>();
        params.put("sso_token", ssoToken);
        // The endpoint is a fixed relative path here, not the APIHelperKt lookup that
        // ValvaVikService uses.
        httpService.get("/ums/prime/client/user/index",
                params,
                null, new HTTPServiceCallback() {
                    @Override
                    public void onConnectionError(HTTPRequest httpRequest, HTTPException e) {
                        // The HTTPException is not logged, so only the null result marks a
                        // connection failure.
                        if(listener != null){
                            listener.onResult(null);
                        }
                    }

                    @Override
                    public void onResponse(HTTPRequest httpRequest, HTTPResponse httpResponse) {
                        LogUtils.d(TAG, "onResponse:" + httpResponse.getCode());

                        // A non-success HTTP status skips body parsing and goes straight to the
                        // null result in the else branch.
                        if(httpResponse.isSuccess()){
                            try {
                                // Reading the body sits inside the try, so an exception from
                                // getString is handled the same way as a parse failure.
                                String responseString = httpResponse.getBody().getString();
                                LogUtils.d(TAG, "response:" + responseString);
                                GeneralResponse resp = GeneralResponse.generator(responseString);

                                // This is the server's application-level flag, separate from the
                                // HTTP status checked above, so an HTTP-successful reply can still
                                // end in null here.
                                if(resp.isSuccess()){
                                    PrimeMembershipUserProfiles userProfiles = PrimeMembershipUserProfiles.create(resp.getData());
                                    LogUtils.d(TAG, "userProfiles parse success");

                                    if(listener != null){
                                        listener.onResult(userProfiles);
                                    }
                                } else {
                                    LogUtils.e(TAG, "response data error: " + resp.getError().getCode() + ", " + resp.getError().getMessage());
                                    if(listener != null){
                                        listener.onResult(null);
                                    }
                                }
                            } catch (Exception e) {
                                // The log message is empty, so only the stack trace identifies the
                                // cause.
                                LogUtils.e(TAG, "", e);
                                if(listener != null){
                                    listener.onResult(null);
                                }
                            }
                        } else {
                            if(listener != null){
                                listener.onResult(null);
                            }
                        }
                    }
                });
    }
}

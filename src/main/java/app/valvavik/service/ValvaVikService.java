/*
 * Fetches the signed-in user's prime membership profile and hands it to an OnUpdateResultCallback.
 * update queues a Runnable through ExcutorUtils.execute, and that Runnable sends a GET to the URL
 * from APIHelperKt.userIndexForPrimeMembership with the SSO token as a header. The
 * HTTPResponseListener maps each outcome: a parsed profile on success, and null on a failed
 * request, on a reply that GeneralResponse marks unsuccessful, or on any exception while parsing.
 */
package app.valvavik.service;

import android.content.Context;

import com.garbelix.operations.helper.GeneralResponse;
import com.garbelix.operations.service.BaseService;
import com.garbelix.operations.service.IMessageStateManager;
import com.garbelix.operations.service.OnUpdateResultCallback;
import com.garbelix.operations.service.net.HTTPResponseListener;
import com.garbelix.operations.utils.APIHelperKt;
import com.garbelix.operations.utils.ExcutorUtils;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.primemembership.helper.PrimeMembershipUserProfiles;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ValvaVikService extends BaseService implements IMessageStateManager<PrimeMembershipUserProfiles> {

    public static final String TAG = "ValvaVikService";

    public ValvaVikService(Context context) {
        super(context);
    }

    /**
     * ssoId only feeds the debug log, so the token alone identifies the user. The listener may be
     * null, so every reply path checks it before calling onResult.
     */
    @Override
    public void update(final String ssoId,final String ssoToken, final OnUpdateResultCallback<PrimeMembershipUserProfiles> listener) {
        LogUtils.d(TAG,"update:" + ssoId);

        ExcutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                // No query parameters are sent, so this map stays empty.
                HashMap<String,String> params = new HashMap<>();
                Map<String, String> headers = new HashMap<>();
                headers.put("sso_token", ssoToken);

                createHTTPRequest().get(APIHelperKt.userIndexForPrimeMembership(), params, headers, new HTTPResponseListener() {
                    @Override
                    public void onProgress(float progress) {

                    }

                    @Override
                    public void onFailure(@NotNull Exception e) {
                        // A failed request becomes a null result rather than a thrown exception,
                        // so callers must read null as no profile.
                        LogUtils.e(TAG,e.getMessage(),e);
                        if(listener != null){
                            listener.onResult(null);
                        }
                    }

                    @Override
                    public void onResponse(@NotNull String body) {
                        LogUtils.d(TAG,"onResponse");
                        LogUtils.d(TAG,"response:"+body);

                        try {
                            GeneralResponse resp = GeneralResponse.generator(body);
                            // This checks the server's own success flag in the reply envelope,
                            // which is separate from whether the request itself failed.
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
                            // Catches errors from GeneralResponse.generator or
                            // PrimeMembershipUserProfiles.create on a malformed body, so a bad
                            // payload ends in null instead of escaping the listener.
                            LogUtils.e(TAG, e.getMessage(), e);
                            if(listener != null){
                                listener.onResult(null);
                            }
                        }
                    }
                });
            }
        });
    }
}

package com.garbelix.operations.service;

import android.content.Context;

import com.garbelix.operations.helper.GeneralResponse;
import com.garbelix.operations.service.net.HTTPResponseListener;
import com.garbelix.operations.utils.ExcutorUtils;
import com.garbelix.operations.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A module's count of unread messages: GET url with the player's web SSO token (header sso_token),
 * answered {"count":n}. The callback gets null on any failure.
 */
public class MessageCountService extends BaseService implements IMessageStateManager<Integer> {
    public static final String TAG = "MessageCountService";
    private final String url;

    public MessageCountService(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    public void update(String ssoId, final String ssoToken, final OnUpdateResultCallback<Integer> callback) {
        ExcutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> headers = new HashMap<>();
                headers.put("sso_token", ssoToken);
                createHTTPRequest().get(url, new HashMap<String, String>(), headers, new HTTPResponseListener() {
                    @Override
                    public void onProgress(float progress) {
                    }

                    @Override
                    public void onFailure(@NotNull Exception e) {
                        LogUtils.e(TAG, url, e);
                        callback.onResult(null);
                    }

                    @Override
                    public void onResponse(@NotNull String body) {
                        Integer count = null;
                        try {
                            GeneralResponse response = GeneralResponse.generator(body);
                            if (response.isSuccess()) {
                                count = response.getData().getInt("count");
                            } else {
                                LogUtils.e(TAG, "count error: " + response.getError().getCode() + ", " + response.getError().getMessage());
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, body, e);
                        }
                        callback.onResult(count);
                    }
                });
            }
        });
    }
}

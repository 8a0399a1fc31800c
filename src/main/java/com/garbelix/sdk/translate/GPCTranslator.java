/*
 * Posts a text, a target language and an optional source language to the translation endpoint
 * through the module's service client. It then turns the listener-style answer into a one-item
 * translation set or a GPCException. The language setters store plain fields that are read when
 * translateText runs, so a change affects only later calls.
 */
package com.garbelix.sdk.translate;

import android.text.TextUtils;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.service.request.client.ServiceClientResponseListener;
import com.garbelix.sdk.utils.modules.ModulesManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;

/**
 * Translates texts through the translation service into the target language; without a source
 * language the service detects it.
 */
public class GPCTranslator {
    private String sourceLanguage;
    private String targetLanguage;

    public void setSourceLanguage(String sourceLanguage) {
        this.sourceLanguage = sourceLanguage;
    }

    public void setTargetLanguage(String targetLanguage) {
        this.targetLanguage = targetLanguage;
    }

    /**
     * Errors: 330101 transport failure, 330103 unreadable answer, 330104 refused by the service,
     * each with the underlying code.
     */
    public void translateText(final GPCTranslationSource source, final GPCTranslatorListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("text", source.getText());
        params.put("target", targetLanguage);
        // An empty or null source language is left out so the service detects it, while a null
        // target is still put in the map as null.
        if (!TextUtils.isEmpty(sourceLanguage)) {
            params.put("source", sourceLanguage);
        }
        ModulesManager.serviceFactory().getServiceClient().post("/common/translation/get", params, null, new ServiceClientResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Success means error.code was 0. The text then comes from data.text, and a
                    // missing field is reported as 330103 with 5001.
                    String text = response.getJSONObject("data").getString("text");
                    listener.onTranslated(new GPCTranslationSet(GPCSDKConstant.GPCTranslationType.NORMAL,
                            Collections.singletonList(new GPCTranslation(source.getText(), text))));
                } catch (JSONException e) {
                    listener.onFailed(GPCExceptionUtils.instantiatedException("330103", "20", 5001), Collections.singletonList(source));
                }
            }

            @Override
            public void onBusinessError(int businessErrorCode, JSONObject response) {
                // The service's business code is kept as the underlying code.
                listener.onFailed(GPCExceptionUtils.instantiatedException("330104", "10", businessErrorCode), Collections.singletonList(source));
            }

            @Override
            public void onFail(int failCode) {
                // failCode is the transport-level code from the listener, such as 4000 for no
                // connection.
                listener.onFailed(GPCExceptionUtils.instantiatedException("330101", "20", failCode), Collections.singletonList(source));
            }
        });
    }
}

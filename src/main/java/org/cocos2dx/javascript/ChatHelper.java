/*
 * Translates single chat lines for the game's JavaScript layer through the SDK translator. The
 * constructor starts preparing the translator and reports a preparation error only as a toast.
 * translate, reached from JS through the static translateStr, sets the languages on the prepared
 * translator and requests a translation. A NORMAL result is sent back on the GL thread to
 * window.onTranslated with that call's own tag. Failures are only logged, so JS gets no callback
 * for them.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.garbelix.sdk.GPCSDK;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.kit.listener.GPCOnPreparedListener;
import com.garbelix.sdk.translate.GPCTranslation;
import com.garbelix.sdk.translate.GPCTranslationSet;
import com.garbelix.sdk.translate.GPCTranslationSource;
import com.garbelix.sdk.translate.GPCTranslator;
import com.garbelix.sdk.translate.GPCTranslatorListener;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class ChatHelper {
    public static String TAG = "JS-ChatHelper";
    /**
     * Static so translateStr can reach the activity; each constructor call overwrites it, and
     * calls go through appActivity.chatHelper.
     */
    private static AppActivity appActivity;

    /**
     * Never assigned, so every request passes null as the source language.
     */
    private String sourceLanguage = null;
    public static String translateTag = "";
    /**
     * These keep the most recent NORMAL result and are overwritten by later calls; the JS callback
     * reads the text from its own translation object instead.
     */
    public static String translatedSourceText = "";
    public static String translatedText = "";

    public ChatHelper(AppActivity appActivity) {
        this.appActivity = appActivity;
        GPCSDK.kungfu().prepareTranslator(new GPCOnPreparedListener() {
            @Override
            public void onPrepared(GPCException error) {
                if(error.isOccurred()) {
                    GlobalToast.sharedInstance().show(error);
                }
            }
        });
    }

    public void translate(String text, String tag, String targetLanguage){
        // The static keeps the most recent call's tag; the callback sends back its own call's tag.
        translateTag = tag;
        // Relies on the preparation started in the constructor; both languages are set on every
        // call before the request is made.
        GPCTranslator translator = GPCSDK.kungfu().getPreparedTranslator();
        translator.setSourceLanguage(sourceLanguage);
        translator.setTargetLanguage(targetLanguage);
        Log.d(TAG, "单句翻译开始,文字:" + text);
        Log.d(TAG, "单句翻译开始,语言:" + targetLanguage);
        translator.translateText(new GPCTranslationSource(text) , new GPCTranslatorListener() {
            @Override
            public void onTranslated(GPCTranslationSet translationSet) {
                // Only NORMAL results are handled, and only the first translation in the set; any
                // other type produces no callback.
                if(translationSet.getType() == GPCSDKConstant.GPCTranslationType.NORMAL){
                    GPCTranslation translation=translationSet.getByIndex(0);
                    translatedSourceText = translation.getSourceText();
                    translatedText = translation.getText();
                    Log.d(TAG, "收到了翻译回调,翻译文字:" + translatedSourceText);
                    Log.d(TAG, "收到了翻译回调,语言:" + translatedText);
                    Log.d(TAG, "translateTag:" + translateTag);
                    Log.d(TAG, "translatedSourcesLang:" + translatedSourceText.toString());
                    appActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // The third callback argument is always an empty string.
                            Cocos2dxJavascriptJavaBridge.evalString(String.format("window.onTranslated('%s','%s','%s');",appActivity.jsonString(translation.getText()), tag,""));
                        }
                    });
                }
            }
            @Override
            public void onFailed(GPCException error, List<GPCTranslationSource> items) {
                // 处理翻译失败的情况
                GPCException underlying = error.getUnderlyingException();
                Log.e(TAG, "翻译失败,getUnderlyingException code:"+(underlying != null ? underlying.getCode() : ""));
            }
        });
    }

    public static void translateStr(String text, String tag, String targetLanguage) {
        appActivity.chatHelper.translate(text, tag, targetLanguage);
    }

}

package com.garbelix.sdk.utils.common;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbelix.util.LogUtils;

/**
 * A WebViewClient that logs the pages that fail to load.
 */
public class WebViewClientRecordException extends WebViewClient {
    private static final String TAG = "WebViewClient";

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        LogUtils.e(TAG, "load failed: " + request.getUrl() + " " + error.getErrorCode() + " " + error.getDescription());
        super.onReceivedError(view, request, error);
    }
}

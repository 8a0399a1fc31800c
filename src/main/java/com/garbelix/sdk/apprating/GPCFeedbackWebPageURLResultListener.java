/*
 * Hands back a feedback web page url together with a GPCException telling whether the request
 * failed.
 */
package com.garbelix.sdk.apprating;

import com.garbelix.sdk.error.GPCException;

public interface GPCFeedbackWebPageURLResultListener {
    void onComplete(GPCException exception, String url);
}

/*
 * Receives the outcome of a feedback call as one GPCException; its isNone() tells whether an error
 * occurred.
 */
package com.garbelix.sdk.apprating;

import com.garbelix.sdk.error.GPCException;

public interface GPCFeedbackResultListener {
    void onComplete(GPCException exception);
}

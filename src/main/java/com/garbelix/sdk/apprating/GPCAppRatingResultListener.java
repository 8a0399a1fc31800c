/*
 * Told once a rating action finishes; the exception tells whether it failed.
 */
package com.garbelix.sdk.apprating;

import com.garbelix.sdk.error.GPCException;

public interface GPCAppRatingResultListener {
    void onComplete(GPCException exception);
}

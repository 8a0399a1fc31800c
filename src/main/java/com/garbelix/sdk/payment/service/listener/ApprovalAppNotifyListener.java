/*
 * Reports that a notify request completed, with its error if any.
 */
package com.garbelix.sdk.payment.service.listener;

import com.garbelix.sdk.error.GPCException;

public interface ApprovalAppNotifyListener {
    void onComplete(GPCException exception);
}

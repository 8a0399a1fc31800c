/*
 * Receives the signing status, which tells whether a file must be signed, with the request's
 * exception.
 */
package com.garbelix.sdk.agreementsigning.listener;

import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningStatus;
import com.garbelix.sdk.error.GPCException;

public interface GPCStatusRequestListener {
    void onResponse(GPCException exception, GPCAgreementSigningStatus status);
}

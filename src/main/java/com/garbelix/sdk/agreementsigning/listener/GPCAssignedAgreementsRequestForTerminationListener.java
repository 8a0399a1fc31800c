/*
 * Receives the signed agreements and the withdrawal alert's texts, with the exception that tells
 * whether the request failed.
 */
package com.garbelix.sdk.agreementsigning.listener;

import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSignedFile;
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementTerminationAlert;
import com.garbelix.sdk.error.GPCException;

public interface GPCAssignedAgreementsRequestForTerminationListener {
    void onResponse(GPCException exception, GPCAgreementSignedFile signedFile, GPCAgreementTerminationAlert alert);
}

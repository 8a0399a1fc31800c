/*
 * Receives all agreements the game assigns, with the exception that tells whether the request
 * failed.
 */
package com.garbelix.sdk.agreementsigning.listener;

import com.garbelix.sdk.agreementsigning.bean.GPCAssignedAgreements;
import com.garbelix.sdk.error.GPCException;

public interface GPCAssignedAgreementsRequestListener {
    void onResponse(GPCException exception, GPCAssignedAgreements agreements);
}

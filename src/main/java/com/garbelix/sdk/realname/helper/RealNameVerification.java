/*
 * Real-name verification as seen by callers: ask for the player's state through a callback, and
 * show or close a panel styled by setAppearance. The state listener gets an exception and a
 * result; the panel listener hears that the panel closed or failed.
 */
package com.garbelix.sdk.realname.helper;

import android.content.Context;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationAppearance;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult;

public interface RealNameVerification {
    void requestState(GPCVerificationStateListener listener);

    void setAppearance(GPCRealNameVerificationAppearance appearance);

    void showPanel(Context context, GPCVerificationPanelListener listener);

    void closePanel();

    interface GPCVerificationStateListener {
        /**
         * result is null when exception is occurred.
         */
        void onComplete(GPCException exception, GPCRealNameVerificationResult result);
    }

    interface GPCVerificationPanelListener {
        void onClose();

        void onError(GPCException exception);
    }
}

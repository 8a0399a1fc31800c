/*
 * Handle to stop an observation and ask whether it stopped.
 */
package com.garbelix.sdk.payment.general_iap;

public interface GPCQRCodePaymentObservationTask {
    void stop();

    boolean isStopped();
}

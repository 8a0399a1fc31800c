package com.garbelix.sdk.payment.service;

/**
 * How far the gateway delivered a purchase's item.
 */
public enum GPCPaymentDeliveryState {
    DELIVERED, REQUEST_ACK, PROCESSING, PENDING_DELIVER
}

package com.garbelix.sdk.risk;

/**
 * The SDK's risk module as Kungfu hands it out; the game calls none of its members.
 */
public class GPCRiskManagement {
}

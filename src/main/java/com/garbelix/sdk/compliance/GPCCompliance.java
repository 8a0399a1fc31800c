package com.garbelix.sdk.compliance;

/**
 * The SDK's compliance module as Kungfu hands it out; the game calls none of its members.
 */
public class GPCCompliance {
}

package com.garbelix.sdk.incident;

/**
 * The SDK's incident module as Kungfu hands it out; the game calls none of its members.
 */
public class GPCIncidentCollector {
}

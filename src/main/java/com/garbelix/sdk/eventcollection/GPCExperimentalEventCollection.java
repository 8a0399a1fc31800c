package com.garbelix.sdk.eventcollection;

/**
 * The SDK's experimental event collection module as Kungfu hands it out; the game calls none of its members.
 */
public class GPCExperimentalEventCollection {
}

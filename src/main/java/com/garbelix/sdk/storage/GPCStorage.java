package com.garbelix.sdk.storage;

/**
 * The SDK's storage module as Kungfu hands it out; the game calls none of its members.
 */
public class GPCStorage {
}

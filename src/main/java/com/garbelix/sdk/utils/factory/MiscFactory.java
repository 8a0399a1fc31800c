package com.garbelix.sdk.utils.factory;

/**
 * Creates the SDK's services; each area adds the getter of its own.
 */
public class MiscFactory {
}

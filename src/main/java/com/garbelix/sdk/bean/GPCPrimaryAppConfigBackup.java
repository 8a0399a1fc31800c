package com.garbelix.sdk.bean;

/**
 * The app config last loaded for the game, kept for when the config service cannot be reached.
 */
public class GPCPrimaryAppConfigBackup {
    public GPCPrimaryAppConfig appConf;
    /**
     * When it was loaded (ms).
     */
    public long backupsTimeStamp;
}

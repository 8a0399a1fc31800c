/*
 * Mutable holder of one server id, an int that reads 0 until set.
 */
package com.garbelix.sdk.bean;

public class GPCServerInfo {
    private int serverId;

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }
}

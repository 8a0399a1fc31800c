package com.garbelix.sdk.utils.modules.matcher.service;

import com.garbelix.sdk.GPCSDKConstant;

/**
 * A node of a CDN: "config" is served as "config" (static), "config-snd" (dynamic) and
 * "standby-config" (standby).
 */
public class NodeSerivce implements IURLService {
    private final GPCSDKConstant.CDNType cdnType;
    private final String node;

    public NodeSerivce(GPCSDKConstant.CDNType cdnType, String node) {
        this.cdnType = cdnType;
        this.node = node;
    }

    @Override
    public String service() {
        switch (cdnType) {
            case DYNAMIC_ADDRESS:
                return node + "-snd";
            case SND_ADDRESS:
                return "standby-" + node;
            default:
                return node;
        }
    }
}

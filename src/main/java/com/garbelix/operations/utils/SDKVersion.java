package com.garbelix.operations.utils;

/**
 * A version of the operations SDK: its general name (e.g. "v1.11.0") and its codebase number.
 */
public class SDKVersion {

    private final String generalName;
    private final int codebaseVersion;

    public SDKVersion(String generalName, int codebaseVersion) {
        this.generalName = generalName;
        this.codebaseVersion = codebaseVersion;
    }

    public String getGeneralName() {
        return generalName;
    }

    /**
     * e.g. "v1.11.0.88".
     */
    public String getCodebaseVersionName() {
        return generalName + "." + codebaseVersion;
    }
}

package com.garbelix.operations.migrate;

public class SDKConstant {

    /**
     * The maker's families; each has its own root domain (see RootNameTable).
     */
    public enum Family {
        GAMES_HUB, XINHANGAME, LEGENDGAMES, SKY_UNION, SKYRISE, GLOBAL
    }
}

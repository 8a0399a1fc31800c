package com.garbelix.operations.migrate.utils.common;

/**
 * Root domain names of the maker's services. All come from one setting, the system property
 * backend.root.domain (e.g. "backend.test:8443").
 */
public class RootNameTable {

    private static String root() {
        return System.getProperty("backend.root.domain");
    }

    public static String global() {
        return root();
    }

    public static String skyunion() {
        return root();
    }
}

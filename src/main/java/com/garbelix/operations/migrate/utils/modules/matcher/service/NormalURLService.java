package com.garbelix.operations.migrate.utils.modules.matcher.service;

public class NormalURLService implements IURLService {
    private final String name;

    public NormalURLService(String name) {
        this.name = name;
    }

    @Override
    public String service() {
        return name;
    }
}

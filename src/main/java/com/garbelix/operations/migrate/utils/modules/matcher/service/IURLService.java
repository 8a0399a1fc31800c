package com.garbelix.operations.migrate.utils.modules.matcher.service;

/**
 * The first label of a service's host name.
 */
public interface IURLService {
    String service();
}

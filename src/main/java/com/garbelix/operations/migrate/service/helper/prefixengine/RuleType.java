package com.garbelix.operations.migrate.service.helper.prefixengine;

/**
 * The kinds of server list in the meta data.
 */
public enum RuleType {
    APIGATEWAY
}

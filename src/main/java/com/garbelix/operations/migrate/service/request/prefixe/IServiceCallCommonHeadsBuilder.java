package com.garbelix.operations.migrate.service.request.prefixe;

import java.util.Map;

/**
 * The common heads of a gateway call to resource (a path, its query included) with params.
 */
public interface IServiceCallCommonHeadsBuilder {
    Map<String, String> build(String resource, Map<String, String> params);

    Map<String, String> build(String resource, Map<String, String> params, Map<String, String> customizedHeads);
}

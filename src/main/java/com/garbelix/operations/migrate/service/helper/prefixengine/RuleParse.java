package com.garbelix.operations.migrate.service.helper.prefixengine;

import org.json.JSONObject;

public interface RuleParse {
    /**
     * @return the server list of this rule's kind in the meta data, or null when it has none
     */
    IServerListModel parse(JSONObject metaData) throws Exception;
}

package com.garbelix.operations.migrate.service.helper.prefixengine;

import java.util.Collection;

/**
 * A service's server list: its prefixes, the picked one first.
 */
public interface IServerListModel {
    Collection<LinkInfo> getPickPrefix();

    String getSalRuleMode();

    void setPickPrefix(LinkInfo pickPrefix);
}

/*
 * Turns the "api_gateway" block of the meta data into a server list model whose links keep the
 * order they have in the JSON, with a picked prefix moved to the front.
 */
package com.garbelix.operations.migrate.service.helper.prefixengine.ag;

import android.content.Context;

import com.garbelix.operations.migrate.service.helper.prefixengine.IServerListModel;
import com.garbelix.operations.migrate.service.helper.prefixengine.LinkInfo;
import com.garbelix.operations.migrate.service.helper.prefixengine.RuleParse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the API gateway's server list from the meta data:
 * {"api_gateway":{"sal_rule_mode":"...","links":["https://host", ...]}}.
 */
public class APIGatewayRuleParse implements RuleParse {

    public APIGatewayRuleParse(Context context) {
    }

    @Override
    public IServerListModel parse(JSONObject metaData) throws Exception {
        // A missing or non-object "api_gateway" gives null, meaning no list of this kind; once the
        // block exists, a missing "links" array makes getJSONArray throw.
        JSONObject gateway = metaData.optJSONObject("api_gateway");
        if (gateway == null) {
            return null;
        }
        // optString gives "" when "sal_rule_mode" is absent.
        ServerListModel model = new ServerListModel(gateway.optString("sal_rule_mode"));
        JSONArray links = gateway.getJSONArray("links");
        for (int i = 0; i < links.length(); i++) {
            model.links.add(new LinkInfo(links.getString(i)));
        }
        return model;
    }

    static class ServerListModel implements IServerListModel {
        final List<LinkInfo> links = new ArrayList<>();
        final String mode;

        ServerListModel(String mode) {
            this.mode = mode;
        }

        @Override
        public Collection<LinkInfo> getPickPrefix() {
            // Returns the live list, so changes made by a caller alter the model.
            return links;
        }

        @Override
        public String getSalRuleMode() {
            return mode;
        }

        @Override
        public void setPickPrefix(LinkInfo pickPrefix) {
            // Removing first keeps the prefix from appearing twice; LinkInfo has no equals, so
            // only the same instance is taken out and a new LinkInfo with an equal URL is added as
            // another entry. Example: links [A,B,C], picking C gives [C,A,B].
            links.remove(pickPrefix);
            links.add(0, pickPrefix);
        }
    }
}

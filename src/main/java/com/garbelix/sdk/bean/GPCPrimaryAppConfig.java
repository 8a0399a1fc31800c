package com.garbelix.sdk.bean;

import com.garbelix.sdk.GPCSDKConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's app config as the config service sends it: the game's own content (raw string) and
 * the SDK's fields (maintenance window, agreement inform type, app rating status), with the
 * client's IP as the service saw it.
 */
public class GPCPrimaryAppConfig {
    private String rawString;
    private int id;
    private String clientIP;
    private String protocolNumber;
    private String node;
    private GPCSDKConstant.CDNType source;
    private String updateAt;
    private Maintenance maintenance;
    private String informType;
    private String appRatingStatus;

    public static class Period {
        private final GPCEasternStandardTime startAt = new GPCEasternStandardTime();
        private final GPCEasternStandardTime endAt = new GPCEasternStandardTime();

        public GPCEasternStandardTime getStartAt() {
            return startAt;
        }

        public GPCEasternStandardTime getEndAt() {
            return endAt;
        }
    }

    public static class Maintenance {
        private final Period period = new Period();
        private long serverTime;

        public Period getPeriod() {
            return period;
        }

        /**
         * Whether the server time of loading lies in the maintenance period.
         */
        public boolean underMaintenance() {
            return period.startAt.getTimestamp() <= serverTime && serverTime < period.endAt.getTimestamp();
        }
    }

    /**
     * @param document the service's answer
     * @param node     the host it came from
     * @param source   the CDN address it came from
     */
    public static GPCPrimaryAppConfig fromJson(String document, String node, GPCSDKConstant.CDNType source) throws JSONException {
        JSONObject json = new JSONObject(document);
        GPCPrimaryAppConfig config = new GPCPrimaryAppConfig();
        config.rawString = String.valueOf(json.get("content"));
        config.id = json.optInt("id");
        config.clientIP = json.optString("client_ip");
        config.protocolNumber = json.optString("protocol");
        config.updateAt = json.optString("updated_at");
        config.informType = json.optString("inform_type", "asap");
        config.appRatingStatus = json.optString("app_rating_status", null);
        config.node = node;
        config.source = source;
        JSONObject maintenance = json.optJSONObject("maintenance");
        config.maintenance = new Maintenance();
        config.maintenance.serverTime = json.optLong("server_time");
        if (maintenance != null) {
            config.maintenance.period.startAt.initWithStringValue(maintenance.optString("start_at"));
            config.maintenance.period.endAt.initWithStringValue(maintenance.optString("end_at"));
        }
        return config;
    }

    /**
     * The game's own config text.
     */
    public String getRawString() {
        return rawString;
    }

    public int getId() {
        return id;
    }

    public String getClientIP() {
        return clientIP;
    }

    public String getProtocolNumber() {
        return protocolNumber;
    }

    public String getNode() {
        return node;
    }

    public GPCSDKConstant.CDNType getSource() {
        return source;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public Maintenance getMaintenance() {
        return maintenance;
    }

    public String getInformType() {
        return informType;
    }

    public String getAppRatingStatus() {
        return appRatingStatus;
    }
}

package com.garbelix.sdk;

/**
 * The SDK's constants.
 */
public class GPCSDKConstant {

    public enum GPCFamily {
        GLOBAL, SKY_UNION
    }

    /**
     * Each login type with its value: the account type name the server uses (token_info.type,
     * binding profile type).
     */
    public enum GPCLoginType {
        IGG_PASSPORT("passport"), GUEST("guest"), FACEBOOK("facebook"), GOOGLE_PLAY("googleplay");

        private final String value;

        GPCLoginType(String value) {
            this.value = value;
        }

        public static String getLoginTypeValue(GPCLoginType type) {
            return type.value;
        }

        /**
         * null for a name of no known type.
         */
        public static GPCLoginType getInstanceFromTypeName(String name) {
            for (GPCLoginType type : values()) {
                if (type.value.equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum GPCTranslationType {
        NORMAL
    }

    public enum GPCAppConfigContentFormat {
        JSON, XML
    }

    public enum CDNType {
        STATIC_ADDRESS, DYNAMIC_ADDRESS, SND_ADDRESS
    }

    public enum PaymentType {
        GOOGLE_PLAY
    }

    public enum OrderType {
        NORMAL
    }

    public enum PushMessageBusinessType {
        SDK, TSNative
    }
}

/*
 * Builds support-page URLs from GPCURLHelper's HTTPS base for a service plus the current game id.
 * The forum URL is built at once. The other pages first fetch a web SSO token through one shared
 * compat proxy tagged "GPCSDK_URL_BUNDLE" and add it as sso_token.
 */
package com.garbelix.sdk;

import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenDefaultCompatProxy;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.utils.common.GPCURLHelper;

/**
 * Addresses of the game's support pages. The forum is public; the live chats and the service
 * centre sign the player in with a web SSO token.
 */
public class GPCURLBundle {
    private static final GPCURLBundle instance = new GPCURLBundle();

    private final GPCSSOTokenCompatProxy compatProxy = new GPCSSOTokenDefaultCompatProxy() {
        @Override
        public String getTag() {
            return "GPCSDK_URL_BUNDLE";
        }
    };

    public static GPCURLBundle sharedInstance() {
        return instance;
    }

    public void forumURL(GPCURLBundleListener listener) {
        // Answers at once with no error. For example, game id 1051 gives <forum
        // base>/?game_id=1051.
        listener.onComplete(GPCException.noneException(), GPCURLHelper.getHTTPSURL("forum") + "/?game_id=" + gameId());
    }

    public void livechatURL(GPCURLBundleListener listener) {
        signedPage("livechat", "", listener);
    }

    public void paymentLivechatURL(GPCURLBundleListener listener) {
        // The same page as livechatURL, with "&category=payment" added after the token.
        signedPage("livechat", "&category=payment", listener);
    }

    public void serviceURL(GPCURLBundleListener listener) {
        signedPage("service", "", listener);
    }

    /**
     * Without a token the listener gets the token's error and "".
     */
    private void signedPage(final String service, final String query, final GPCURLBundleListener listener) {
        compatProxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {
            @Override
            public void onComplete(GPCException exception, String token) {
                // A null or empty token counts as a failure, whatever the exception says.
                if (token == null || token.isEmpty()) {
                    listener.onComplete(exception, "");
                } else {
                    // When a token arrives the error becomes noneException. For example, token
                    // "abc" gives <service base>/?game_id=<id>&sso_token=abc followed by the extra
                    // query.
                    listener.onComplete(GPCException.noneException(),
                            GPCURLHelper.getHTTPSURL(service) + "/?game_id=" + gameId() + "&sso_token=" + token + query);
                }
            }
        });
    }

    private static String gameId() {
        // Read on each call, so a game id changed after set-up is used.
        return GPCConfigurationManager.sharedInstance().configuration().getGameId();
    }

    public interface GPCURLBundleListener {
        void onComplete(GPCException exception, String url);
    }
}

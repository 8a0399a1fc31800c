package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.sdk.GPCGameDelegate;
import com.garbelix.sdk.GPCSDK;
import com.garbelix.sdk.Kungfu;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.bean.GPCCharacter;
import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.bean.GPCPrimaryAppConfigBackup;
import com.garbelix.sdk.bean.GPCServerInfo;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.kit.listener.GPCQuickLoginListener;

import java.util.function.BooleanSupplier;

/** The SDK's set-up and quick login as LoginHelper makes them, for the tests of the jobs that follow them. */
final class SdkTestSupport {
    /** A game that names no server and no character. */
    static final GPCGameDelegate NO_CHARACTER = new GPCGameDelegate() {
        @Override
        public GPCServerInfo getServerInfo() {
            return new GPCServerInfo();
        }

        @Override
        public GPCCharacter getCharacter() {
            return new GPCCharacter();
        }
    };

    private SdkTestSupport() {
    }

    /** Runs the main looper until the condition holds, 30 seconds at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    static GPCConfigurationProvider provider(AppActivity activity, GPCGameDelegate delegate) {
        return new GPCConfigurationProvider(activity.getApplication(), activity,
                GameConfig.gameID, GameConfig.gameSdkKey, "YOUR_GAME_SERVER_PUBLIC_KEY", delegate);
    }

    /** Sets the SDK up anew with the provider; returns once it has its app config, or the backup. */
    static void initialize(GPCConfigurationProvider provider) throws InterruptedException {
        GPCSDK.reset(provider.getGameId());
        GPCSDK.kungfu().setConfigurationProvider(provider);
        final boolean[] done = new boolean[1];
        GPCSDK.kungfu().initialize("server_config", new Kungfu.GPCSDKInitFinishedListener() {
            @Override
            public void onInitialized(GPCPrimaryAppConfig config, GPCEasternStandardTime time) {
                done[0] = true;
            }

            @Override
            public void onFailback(GPCPrimaryAppConfigBackup backup, GPCEasternStandardTime time) {
                done[0] = true;
            }
        });
        await(() -> done[0]);
    }

    /**
     * The SDK's quick login: the session or the error. With expiryAnswers, "expired IGGID" when the login
     * delegate is handed the session instead; without, the delegate is ignored, as a stray expiry from an
     * earlier test's request may reach it.
     */
    static Object quickLogin(final boolean expiryAnswers) throws InterruptedException {
        final Object[] result = new Object[1];
        GPCSDK.kungfu().setLoginDelegate(session -> {
            if (expiryAnswers) {
                result[0] = "expired " + session.getIGGId();
            }
        });
        GPCSDK.kungfu().quickLogin(new GPCQuickLoginListener() {
            @Override
            public void OnLoggedIn(GPCSession session) {
                result[0] = session;
            }

            @Override
            public void OnError(GPCException exception) {
                result[0] = exception;
            }
        });
        await(() -> result[0] != null);
        return result[0];
    }
}

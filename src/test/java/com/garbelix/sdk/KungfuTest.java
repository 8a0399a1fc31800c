package com.garbelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garbelix.sdk.bean.GPCCharacter;
import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.bean.GPCPrimaryAppConfigBackup;
import com.garbelix.sdk.bean.GPCServerInfo;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.GPCAppConfigService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.AppConfigRoutes;
import standin.backend.Backend;

/** Set-up and app config as LoginHelper drives them (setupIGGSDK, refreshAppConfig). */
@RunWith(RobolectricTestRunner.class)
public class KungfuTest {
    /**
     * Started before each test and stopped after it; tests that stop it early do so to force load
     * failures.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** [config or backup, time, error]; "failback" marks onFailback/onAppConfigLoadFailed. */
    private static Object[] await(Object[] result) throws InterruptedException {
        // Loops until result[1] is set, which both callbacks do, or until 30 seconds pass. Idling
        // the main looper runs the callbacks posted to the main thread, and the short sleep lets
        // network threads make progress. On timeout the array comes back unfilled, and the
        // caller's assertions then fail.
        for (long end = System.currentTimeMillis() + 30000; result[1] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    /**
     * Each call resets the SDK for gameId before initializing, so consecutive calls in one test
     * behave like fresh launches of different games.
     */
    private static Object[] setUp(String gameId) throws InterruptedException {
        GPCConfigurationProvider provider = new GPCConfigurationProvider(RuntimeEnvironment.getApplication(), null,
                gameId, "secret", "YOUR_GAME_SERVER_PUBLIC_KEY", new GPCGameDelegate() {
            @Override
            public GPCServerInfo getServerInfo() {
                return new GPCServerInfo();
            }

            @Override
            public GPCCharacter getCharacter() {
                return new GPCCharacter();
            }
        });
        provider.setFamily(GPCSDKConstant.GPCFamily.GLOBAL);
        GPCSDK.reset(gameId);
        GPCSDK.kungfu().setConfigurationProvider(provider);
        // Slot 2 stays null on success and receives the text "failback" otherwise, which lets
        // callers assert on the outcome alone.
        final Object[] result = new Object[3];
        GPCSDK.kungfu().initialize("server_config", new Kungfu.GPCSDKInitFinishedListener() {
            @Override
            public void onInitialized(GPCPrimaryAppConfig config, GPCEasternStandardTime current) {
                result[0] = config;
                result[1] = current;
            }

            @Override
            public void onFailback(GPCPrimaryAppConfigBackup backup, GPCEasternStandardTime current) {
                result[0] = backup;
                result[1] = current;
                result[2] = "failback";
            }
        });
        return await(result);
    }

    private static Object[] refresh() throws InterruptedException {
        final Object[] result = new Object[3];
        // Skips initialize and asks the config service for the same server_config document that
        // set-up loaded; on failure, slot 2 receives the exception.
        new GPCAppConfigService().loadPrimaryConfig("server_config", new GPCAppConfigService.PrimaryAppConfigListener() {
            @Override
            public void onAppConfigLoadFinished(GPCPrimaryAppConfig config, GPCEasternStandardTime time) {
                result[0] = config;
                result[1] = time;
            }

            @Override
            public void onAppConfigLoadFailed(GPCPrimaryAppConfigBackup backup, GPCEasternStandardTime time, GPCException ex) {
                result[0] = backup;
                result[1] = time;
                result[2] = ex;
            }
        });
        return await(result);
    }

    private static String notice(GPCPrimaryAppConfig config) throws Exception {
        // The config's raw JSON text carries the notice field; if that field is missing, getString
        // throws and the test fails.
        return new JSONObject(config.getRawString()).getString("notice");
    }

    private static void assertNow(Object time) {
        // Compares seconds with seconds: the reported timestamp must lie within 60 seconds of the
        // device clock, in either direction.
        assertTrue(Math.abs(((GPCEasternStandardTime) time).getTimestamp() - System.currentTimeMillis() / 1000) < 60);
    }

    @Test
    public void setUpGivesTheGamesConfigFromTheServerElseItsBackup() throws Exception {
        // Game 2002's document has a maintenance window from 2000 to 2999, which covers the
        // present, so its config must report maintenance.
        AppConfigRoutes.documents(backend).put("2002/server_config", "{\"id\":9,\"content\":{\"notice\":\"game two\"},"
                + "\"maintenance\":{\"start_at\":\"2000-01-01 00:00:00\",\"end_at\":\"2999-01-01 00:00:00\"}}");
        // No document is put for 1001 here, so its notice comes from the routes' own answer for
        // that game.
        Object[] first = setUp("1001");
        GPCPrimaryAppConfig config = (GPCPrimaryAppConfig) first[0];
        assertNull(first[2]);
        assertEquals("Welcome back", notice(config));
        assertEquals("127.0.0.1", config.getClientIP());
        assertEquals(1741071600L, config.getMaintenance().getPeriod().getStartAt().getTimestamp());
        assertTrue(!config.getMaintenance().underMaintenance());
        assertNow(first[1]);
        GPCPrimaryAppConfig second = (GPCPrimaryAppConfig) setUp("2002")[0];
        assertEquals("game two", notice(second));
        assertTrue(second.getMaintenance().underMaintenance());

        // With the backend down, set-up fails and falls back to the config kept from the earlier
        // successful load of 1001.
        backend.stop();
        Object[] backup = setUp("1001");
        assertEquals("failback", backup[2]);
        assertEquals("Welcome back", notice(((GPCPrimaryAppConfigBackup) backup[0]).appConf));
        assertNow(backup[1]);
        // Game 3003 never loaded successfully, so its failback carries no backup at all.
        Object[] none = setUp("3003");
        assertEquals("failback", none[2]);
        assertNull(none[0]);
    }

    @Test
    public void refreshLoadsTheCurrentConfigOrReportsTheFailureWithTheBackup() throws Exception {
        setUp("1001");
        // Replacing 1001's document after set-up means that only a fresh load can show the changed
        // notice.
        AppConfigRoutes.documents(backend).put("1001/server_config", "{\"content\":{\"notice\":\"changed\"}}");
        Object[] loaded = refresh();
        assertNull(loaded[2]);
        assertEquals("changed", notice((GPCPrimaryAppConfig) loaded[0]));

        backend.stop();
        // The failed refresh's backup already holds the "changed" notice, so the backup follows
        // the latest successful load rather than the first.
        Object[] failed = refresh();
        assertEquals("4000", ((GPCException) failed[2]).getCode());
        assertEquals("changed", notice(((GPCPrimaryAppConfigBackup) failed[0]).appConf));
    }

    @Test
    public void gameIdFollowsResetAndStartupRunsAfterSetUp() throws Exception {
        setUp("1001");
        assertEquals("1001", GPCSDK.kungfu().getGameId());
        // reset alone switches the game id that kungfu() reports; startup must then run without
        // throwing.
        GPCSDK.reset("2002");
        assertEquals("2002", GPCSDK.kungfu().getGameId());
        GPCSDK.kungfu().startup();
    }
}

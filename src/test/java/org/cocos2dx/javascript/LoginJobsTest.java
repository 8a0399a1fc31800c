/*
 * Starts AppActivity under Robolectric against the local backend and watches what reaches the
 * script through Cocos2dxJavascriptJavaBridge.evaluated, covering set-up, login, app-config
 * refresh and the web SSO token. Before each test, a fresh backend holds the server_config
 * document, the web token is emptied and the analytics once-flag is reset. After each test, the
 * current session is invalidated and the backend stopped. The start and logIn helpers clear
 * evaluated before acting, so their waits match only new calls.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.backend.AccountRoutes;
import standin.backend.AppConfigRoutes;
import standin.backend.Backend;
import standin.backend.PushRoutes;

/** The game's start: the SDK set up by AppActivity, then the script's login, refresh and web SSO token through LoginHelper. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Holds a two-hour maintenance window and a notice. Set-up hands the window to the script as
     * two second counts 7200 apart.
     */
    private static final String CONFIG = "{\"maintenance\":{\"start_at\":\"2025-03-04 02:00:00\",\"end_at\":\"2025-03-04 04:00:00\"},"
            + "\"content\":{\"notice\":\"a b\"}}";
    /**
     * The content object of CONFIG as it appears URL-encoded in script calls, with the space
     * written as +.
     */
    private static final String ENCODED = "%7B%22notice%22%3A%22a+b%22%7D";
    /**
     * This static list is shared across tests and keeps earlier calls until it is cleared.
     */
    private final List<String> evaluated = Cocos2dxJavascriptJavaBridge.evaluated;
    private Backend backend;

    @Before
    public void serve() throws Exception {
        backend = Backend.start();
        AppConfigRoutes.documents(backend).put("1001/server_config", CONFIG);
        // Emptied so that a token left by an earlier test cannot satisfy the empty-token check.
        LoginHelper.ssoTokenForWeb = "";
        // A new process: analytics not set up yet (an earlier test's set-up holds its once-flags).
        Field hasInit = DataAnalyticsHelper.class.getDeclaredField("sHasInit");
        hasInit.setAccessible(true);
        hasInit.set(null, false);
    }

    @After
    public void stopBackend() {
        GPCSessionManager.sharedInstance().invalidateCurrentSession();
        backend.stop();
    }

    /** The last text the script got that starts so, once it came. */
    private String await(String start) throws InterruptedException {
        SdkTestSupport.await(() -> evaluated.stream().anyMatch(text -> text.startsWith(start)));
        List<String> texts = evaluated.stream().filter(text -> text.startsWith(start)).collect(Collectors.toList());
        return texts.get(texts.size() - 1);
    }

    /** A start of the game: its set-up answer. */
    private String start() throws InterruptedException {
        evaluated.clear();
        Robolectric.setupActivity(AppActivity.class);
        return await("window.onIggSetupSuccess(");
    }

    private GPCSession logIn() throws InterruptedException {
        evaluated.clear();
        // The session is read only after the script has been told that login succeeded.
        AppActivity.startLoginRequest();
        await("window.onLoginSuccess(");
        return GPCSessionManager.sharedInstance().currentSession();
    }

    @Test
    public void setUpFailsWithTheServerDownThenGivesItsConfigAndLaterItsBackup() throws Exception {
        // With the backend down, set-up answers "fail" and a login attempt errors. serve then
        // starts a new backend, and the next start returns the config.
        backend.stop();
        assertEquals("window.onIggSetupSuccess(\"fail\")", start());
        AppActivity.startLoginRequest();
        await("window.onLoginError();");
        serve();
        String setUp = start();
        // Pulls the last quoted number, the current time in seconds, and checks that it is within
        // a minute of the test clock.
        String now = setUp.replaceAll(".*'(\\d+)'\\);$", "$1");
        assertTrue(Math.abs(Long.parseLong(now) - System.currentTimeMillis() / 1000) < 60);
        assertEquals("window.onIggSetupSuccess('127.0.0.1','" + ENCODED + "','1741071600','1741078800','" + now + "');", setUp);
        // With the backend stopped again, set-up still returns the same config and window; only
        // the time part is left unchecked.
        backend.stop();
        assertTrue(start().startsWith("window.onIggSetupSuccess('127.0.0.1','" + ENCODED + "','1741071600','1741078800','"));
    }

    @Test
    public void loginSetsTheAccountUpAndTheNextStartLogsTheSameDeviceIn() throws Exception {
        start();
        GPCSession session = logIn();
        // The login answer is the first call after clearing, with loginType GUEST.
        assertEquals("window.onLoginSuccess('{\"accessKey\":\"" + session.getAccesskey() + "\",\"iggId\":\"" + session.getIGGId()
                + "\",\"loginType\":\"GUEST\",\"hasBind\":" + session.isHasBind() + "}');", evaluated.get(0));
        await("window.onIGGPurchasePreparingFinished();");
        await("window.onIggGetShopItems('{\"1001\":");
        await("window.onGetAccountData('{\"guestBindState\":\"1\"");
        // After login, agreement signing is set, a push device is registered on the backend and
        // exactly one AppsFlyer SIGN_UP is logged for the account.
        assertNotNull(AgreementHelper.agreementSigning);
        SdkTestSupport.await(() -> !PushRoutes.devices(backend).isEmpty());
        String signUp = "SIGN_UP {userid=" + session.getIGGId() + "}";
        assertEquals(1, ShadowLog.getLogsForTag("AppsFlyer").stream().filter(log -> log.msg.equals(signUp)).count());
        // A second start and login give the same account and log no second SIGN_UP.
        start();
        assertEquals(session.getIGGId(), logIn().getIGGId());
        assertEquals(1, ShadowLog.getLogsForTag("AppsFlyer").stream().filter(log -> log.msg.equals(signUp)).count());
    }

    @Test
    public void refreshGivesTheServersNewConfigAndCopiesItOrFailsAfterTheBackup() throws Exception {
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);
        await("window.onIggSetupSuccess(");
        // Changing the notice on the backend and refreshing gives the newly encoded content, which
        // is also put on the clipboard.
        AppConfigRoutes.documents(backend).put("1001/server_config", CONFIG.replace("a b", "c"));
        LoginHelper.refreshAppConfig();
        String refresh = await("window.onRefreshAppConfigSuccess(");
        assertTrue(refresh, refresh.matches("window.onRefreshAppConfigSuccess\\('1741071600','1741078800','\\d+','%7B%22notice%22%3A%22c%22%7D'\\);"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("%7B%22notice%22%3A%22c%22%7D", clipboard.getPrimaryClip().getItemAt(0).getText());
        // With the backend down the refresh fails, yet the first call after clearing still ends
        // with the last good content.
        backend.stop();
        evaluated.clear();
        LoginHelper.refreshAppConfig();
        await("window.onRefreshAppConfigFailed();");
        assertTrue(evaluated.get(0).endsWith("'%7B%22notice%22%3A%22c%22%7D');"));
    }

    @Test
    public void webSsoTokenNamesTheLoggedInAccountAlsoAfterASwitch() throws Exception {
        start();
        // There is no token before login. Afterwards, the backend must map the token to the first
        // account, and after a guest login with a new id, to the new account.
        assertEquals("", LoginHelper.getSsoTokenForWeb());
        long first = Long.parseLong(logIn().getIGGId());
        SdkTestSupport.await(() -> AccountRoutes.iggIdOfWebToken(backend, LoginHelper.getSsoTokenForWeb()) == first);
        AppActivity.loginByLoginGuest();
        await("window.onIggDeviceLoginBound(");
        evaluated.clear();
        AppActivity.guestLoginWithNewIggId();
        await("window.onLoginSuccess(");
        long second = Long.parseLong(GPCSessionManager.sharedInstance().currentSession().getIGGId());
        assertTrue(second != first);
        SdkTestSupport.await(() -> AccountRoutes.iggIdOfWebToken(backend, LoginHelper.getSsoTokenForWeb()) == second);
    }
}

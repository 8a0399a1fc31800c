package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.SdkTestSupport.await;
import static org.cocos2dx.javascript.SdkTestSupport.quickLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garbelix.sdk.GPCSDK;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.Kungfu;
import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCLoginListener;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserProfile;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.kit.stub.MainStub;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Consumer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.backend.AccountRoutes;
import standin.backend.Backend;
import standin.passport.PassportPageActivity;

/** The account jobs as the script and LoginHelper start them, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Static and shared by every test in the run, so setUpSdk clears it; assertions look for exact
     * script strings in it.
     */
    private final List<String> evaluated = Cocos2dxJavascriptJavaBridge.evaluated;
    private Backend backend;
    private AppActivity activity;

    @Before
    public void setUpSdk() throws Exception {
        backend = Backend.start();
        GPCSessionManager.sharedInstance().invalidateCurrentSession(); // a new device: no session an earlier test left
        evaluated.clear();
        // Static state is reset like the session and the script list, so that no earlier test's
        // value carries over.
        AccountHelper.bindIggAccountForGame = "";
        // The activity is created first because the provider handed to initialize is built on it.
        activity = Robolectric.setupActivity(AppActivity.class);
        SdkTestSupport.initialize(SdkTestSupport.provider(activity, SdkTestSupport.NO_CHARACTER));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void awaitEval(String text) throws InterruptedException {
        await(() -> evaluated.contains(text));
    }

    private GPCSession login() throws InterruptedException {
        // quickLogin answers with the session, or with the text "expired <id>" when the session is
        // reported expired, so this cast assumes a login that stays valid.
        return (GPCSession) quickLogin(true);
    }

    /** The player on the passport's page: signs in with email, or leaves the page (null). */
    private void passportPage(String email) throws InterruptedException {
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        PassportPageActivity page = Robolectric.buildActivity(PassportPageActivity.class, new Intent(opened.intent)).setup().get();
        // A back press leaves without signing in; otherwise the page is awaited until it finishes,
        // so that its result is set before being delivered.
        if (email == null) {
            page.onBackPressed();
        } else {
            page.email.setText(email);
            page.signIn.performClick();
            await(page::isFinishing);
        }
        shadowOf(activity).receiveResult(opened.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /**
     * Builds the exact script the helper emits; for example, accountData("1", "0", "") gives
     * window.onGetAccountData('{"guestBindState":"1","isBindIggAccount":"0","iggAccountDisplayName":""}');
     */
    private static String accountData(String guestBindState, String bound, String name) {
        return "window.onGetAccountData('{\"guestBindState\":\"" + guestBindState + "\",\"isBindIggAccount\":\"" + bound
                + "\",\"iggAccountDisplayName\":\"" + name + "\"}');";
    }

    @Test
    public void quickLoginCreatesTheDevicesAccountThenFindsIt() throws Exception {
        GPCSession first = login();
        assertTrue(first.isValid());
        assertEquals(GPCSDKConstant.GPCLoginType.GUEST, first.getLoginType());
        // Marking the session expired makes the next quick login sign in again on the same device,
        // giving the same IGG id with a new access key.
        AccountHelper.setSessionExpired();
        GPCSession again = login();
        assertTrue(again.isValid());
        assertEquals(first.getIGGId(), again.getIGGId());
        assertNotEquals(first.getAccesskey(), again.getAccesskey());
    }

    @Test
    public void aRestoredSessionPastItsLifecycleIsVerifiedAndRenewed() throws Exception {
        // A zero lifecycle makes the restored session due for verification at the next login. That
        // verification renews the SSO token but keeps the access key and the verify time.
        AccountRoutes.state(backend).lifecycle = 0;
        GPCSession first = login();
        GPCSession renewed = login();
        assertTrue(renewed.isValid());
        assertEquals(first.getAccesskey(), renewed.getAccesskey());
        assertNotEquals(first.getSSOToken().getToken(), renewed.getSSOToken().getToken());
        assertEquals(first.getTimeToVerify(), renewed.getTimeToVerify());
    }

    @Test
    public void anExpiredSessionGoesToTheDelegatesAndTheScript() throws Exception {
        // A zero session limit makes each issued session expire at once, so the second quick login
        // reports it as expired.
        AccountRoutes.state(backend).sessionLimit = 0;
        GPCSession session = login();
        assertEquals("expired " + session.getIGGId(), quickLogin(true));
        // Loading the user with the expired session tells the script the login type and clears the
        // current session.
        AppActivity.loadUser();
        awaitEval("window.onSessionExpired('GUEST');");
        assertNull(GPCSessionManager.sharedInstance().currentSession());
    }

    @Test
    public void webSsoTokenNamesTheAccountUntilAnotherLoginReplacesTheKey() throws Exception {
        GPCSession session = login();
        final String[] token = new String[1];
        // The token handed to the web maps back, on the backend, to this session's IGG id.
        session.requestSSOTokenForWeb("", (e, t) -> token[0] = t);
        await(() -> token[0] != null);
        assertEquals(Long.parseLong(session.getIGGId()), AccountRoutes.iggIdOfWebToken(backend, token[0]));
        AccountHelper.setSessionExpired();
        login();
        final Object[] expired = new Object[1];
        // Once another login has replaced the access key, the old session's token request fails
        // with code 111704, and that old session is handed to the login delegate.
        GPCSDK.kungfu().setLoginDelegate(s -> expired[0] = s);
        session.requestSSOTokenForWeb("", (e, t) -> token[0] = e.getCode());
        await(() -> expired[0] == session);
        assertEquals("111704", token[0]);
    }

    @Test
    public void accountDataTellsTheDevicesBindingAndThePassport() throws Exception {
        login();
        AppActivity.loadUser();
        // A fresh guest is reported to the script as state 1, not bound, with no passport name,
        // both when the user loads and on an explicit request.
        awaitEval(accountData("1", "0", ""));
        evaluated.clear();
        AppActivity.getAccountData();
        awaitEval(accountData("1", "0", ""));
    }

    @Test
    public void aProfileWithoutBindingsIsSentAsUnbound() throws Exception {
        // A profile built with no bindings reports guest state 0 as well as not bound.
        new AccountHelper(activity).getAccountData(new GPCUserProfile("10000001", "guest", null, ""));
        awaitEval(accountData("0", "0", ""));
    }

    @Test
    public void bindPassportOnceThenItIsTakenForAnotherAccount() throws Exception {
        GPCSession first = login();
        AppActivity.bindByIGGAccount();
        passportPage("ann@example.test");
        awaitEval("window.onBindSuccessed();");
        awaitEval(accountData("1", "1", "ann@example.test"));
        // Switching by guest finds that the device's account is the first login's id.
        AppActivity.loginByLoginGuest();
        awaitEval("window.onIggDeviceLoginBound('" + first.getIGGId() + "');");
        // The new guest account is unbound, yet the script still receives the passport name bound
        // earlier.
        AppActivity.guestLoginWithNewIggId();
        awaitEval(accountData("1", "0", "ann@example.test"));
        // Binding the same passport again fails and names the account that already holds it.
        AppActivity.bindByIGGAccount();
        passportPage("ann@example.test");
        awaitEval("window.onBindIggAccountFailed('" + first.getIGGId() + "');");
    }

    @Test
    public void switchByGuestAsksThenLogsIntoTheDevicesAccountOrANewOne() throws Exception {
        // With no account on the device yet, the script is asked first; creating one makes it the
        // device's account, which the next switch offers by its id.
        AppActivity.loginByLoginGuest();
        awaitEval("window.onIggDeviceLoginNotBound();");
        AppActivity.guestLoginWithNewIggId();
        awaitEval(accountData("1", "0", ""));
        String created = GPCSessionManager.sharedInstance().currentSession().getIGGId();
        AppActivity.loginByLoginGuest();
        awaitEval("window.onIggDeviceLoginBound('" + created + "');");
        // After expiry, logging in with the old id returns to the account created above.
        AccountHelper.setSessionExpired();
        AppActivity.guestLoginWithOldIggId();
        await(() -> GPCSessionManager.sharedInstance().currentSession() != null);
        assertEquals(created, GPCSessionManager.sharedInstance().currentSession().getIGGId());
    }

    @Test
    public void switchByPassportCreatesItsAccountThenLogsIntoIt() throws Exception {
        String guest = login().getIGGId();
        AppActivity.loadUser();
        awaitEval(accountData("1", "0", ""));
        // The passport has no account yet, so the script hears "not bound". Creating one then logs
        // into a new passport account, reported as guest state 0 and bound.
        AppActivity.loginByIGGAccount();
        passportPage("bob@example.test");
        awaitEval("window.onIggAccountLoginNotBound();");
        SwitchAccountHelper.iggAccountLoginWithNewIggId();
        awaitEval(accountData("0", "1", "bob@example.test"));
        String passport = GPCSessionManager.sharedInstance().currentSession().getIGGId();
        // Switching by guest goes back to the original guest account, which still carries the
        // passport name.
        AppActivity.loginByLoginGuest();
        awaitEval("window.onIggDeviceLoginBound('" + guest + "');");
        AppActivity.guestLoginWithOldIggId();
        awaitEval(accountData("1", "0", "bob@example.test"));
        evaluated.clear();
        // Signing in with the passport again now finds exactly one account and offers its id, and
        // logging into that account leaves a passport-type session.
        AppActivity.loginByIGGAccount();
        passportPage("bob@example.test");
        awaitEval("window.onIggAccountLoginBoundOne('" + passport + "');");
        SwitchAccountHelper.iggAccountLoginWithOldIggIdOne();
        awaitEval(accountData("0", "1", "bob@example.test"));
        assertEquals(GPCSDKConstant.GPCLoginType.IGG_PASSPORT, GPCSessionManager.sharedInstance().currentSession().getLoginType());
    }

    @Test
    public void reLoginAfterExpiryLeavesALeftPassportPageExpired() throws Exception {
        // With sessions expiring at once, loading the user reports expiry; the limit is then
        // raised so that the re-logins can succeed.
        AccountRoutes.state(backend).sessionLimit = 0;
        login();
        AppActivity.loadUser();
        awaitEval("window.onSessionExpired('GUEST');");
        AccountRoutes.state(backend).sessionLimit = 3600;
        AppActivity.reLoginByIGGAccount();
        // Leaving the passport page cancels the re-login: the script hears a bare expiry and a
        // cancel toast is shown, after which a guest re-login still succeeds.
        passportPage(null);
        awaitEval("window.onSessionExpired();");
        assertEquals("commonNew.cancel", ShadowToast.getTextOfLatestToast());
        AppActivity.reLoginByLoginGuest();
        awaitEval(accountData("1", "0", ""));
    }

    /** A GPCLogin e-mail call's answer: the session, or the error. */
    private static Object emailLogin(Consumer<GPCLoginListener> call) throws InterruptedException {
        final Object[] result = new Object[1];
        // isOccurred decides which of the two lands in the single slot, and await polls until that
        // slot is filled.
        call.accept((e, session) -> result[0] = e.isOccurred() ? e : session);
        await(() -> result[0] != null);
        return result[0];
    }

    /** GPCLogin's checkEmailHasBind: the account, "0" for none. */
    private static String bindOf(GPCLogin login, String email) throws InterruptedException {
        final String[] result = new String[1];
        // Only the account id is kept; the asserts rely on "0" coming back for an address with no
        // account.
        login.checkEmailHasBind(email, (e, accountId, hasBind, locked) -> result[0] = accountId);
        await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void eMailAccountsAreCreatedWithAPasswordOrTheMailedCodeAndLoggedInto() throws Exception {
        // Reads Kungfu's private mainStub field by reflection to reach its login module directly.
        Field stub = Kungfu.class.getDeclaredField("mainStub");
        stub.setAccessible(true);
        GPCLogin login = ((MainStub) stub.get(GPCSDK.kungfu())).getModules().getLogin();
        assertEquals("0", bindOf(login, "cy@example.test"));
        GPCSession created = (GPCSession) emailLogin(l -> login.createAndLoginWithEmail("cy@example.test", "Pa55word!", l));
        assertEquals(GPCSDKConstant.GPCLoginType.IGG_PASSPORT, created.getLoginType());
        GPCSession again = (GPCSession) emailLogin(l -> login.loginWithEmail("cy@example.test", "Pa55word!", l));
        assertEquals(created.getIGGId(), again.getIGGId());
        assertEquals(created.getIGGId(), bindOf(login, "cy@example.test"));
        // A wrong password fails with code 110804, wrapping the backend's own code 10302.
        GPCException wrong = (GPCException) emailLogin(l -> login.loginWithEmail("cy@example.test", "Hunter2!", l));
        assertEquals("110804", wrong.getCode());
        assertEquals("10302", wrong.getUnderlyingException().getCode());
        assertEquals("0", bindOf(login, "dee@example.test"));
        // Reads from the backend the code it would have mailed, then creates the account with that
        // code and a password.
        String code = AccountRoutes.mailedCode(backend, "dee@example.test");
        GPCSession dee = (GPCSession) emailLogin(l -> login.createAndLoginWithNewEmail("dee@example.test", code, "Hunter2!", l));
        assertEquals(dee.getIGGId(), bindOf(login, "dee@example.test"));
        assertNotEquals(created.getIGGId(), dee.getIGGId());
    }
}

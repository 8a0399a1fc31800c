/*
 * Runs the game's side jobs under Robolectric against the local backend after a fresh set-up and
 * quick login: agreements, rating and feedback, chat translation, support links, in-game
 * reporting, real-name verification and event-packet triggers. Results are read from three places:
 * script calls in Cocos2dxJavascriptJavaBridge.evaluated, activities started on the test activity,
 * and the request data that MiscRoutes state keeps on the backend. The game delegate given at
 * set-up reports server 7 and the activity's current character name, which is where a report gets
 * the reporter's server and name.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.garbelix.sdk.GPCGameDelegate;
import com.garbelix.sdk.GPCSDK;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.bean.GPCCharacter;
import com.garbelix.sdk.bean.GPCServerInfo;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy;
import com.garbelix.sdk.eventcollection.internal.bean.EventPacket;
import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContextProvider;
import com.garbelix.sdk.eventcollection.internal.trigger.Trigger;
import com.garbelix.sdk.eventcollection.internal.trigger.UploadingTrigger;
import com.garbelix.sdk.ingamereporting.bean.GPCRuleViolation;
import com.garbelix.sdk.realname.GPCRealNameVerification;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationState;
import com.garbelix.sdk.realname.helper.RealNameVerification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Backend;
import standin.backend.MiscRoutes;

/** Agreements, rating, translation, links, reports, real-name state and event upload, as the game and SDK start them. */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {
    /**
     * A shared static list, cleared in set-up so that index 0 is the first call of each test.
     */
    private final List<String> evaluated = Cocos2dxJavascriptJavaBridge.evaluated;
    private Backend backend;
    private AppActivity activity;
    private GPCSession session;

    /** Set-up and quick login as LoginHelper does them, then its agreementHelper.init(). */
    @Before
    public void logIn() throws Exception {
        backend = Backend.start();
        evaluated.clear();
        activity = Robolectric.setupActivity(AppActivity.class);
        // The delegate reads activity.characterName each time it is asked, so a character set
        // later through setCharacter shows up in what the SDK sends.
        SdkTestSupport.initialize(SdkTestSupport.provider(activity, new GPCGameDelegate() {
            @Override
            public GPCServerInfo getServerInfo() {
                GPCServerInfo info = new GPCServerInfo();
                info.setServerId(7);
                return info;
            }

            @Override
            public GPCCharacter getCharacter() {
                GPCCharacter character = new GPCCharacter();
                character.setCharName(activity.characterName);
                return character;
            }
        }));
        // Backend records are checked against this session's IGG id.
        session = (GPCSession) SdkTestSupport.quickLogin(false);
        activity.agreementHelper.init();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The first text evaluated since `from` that starts with prefix. */
    private String awaitEval(int from, String prefix) throws InterruptedException {
        // Only calls from index from onward count, so an earlier call with the same prefix cannot
        // satisfy a later check. The list is sliced again on each poll as it grows.
        await(() -> evaluated.subList(from, evaluated.size()).stream().anyMatch(text -> text.startsWith(prefix)));
        return evaluated.subList(from, evaluated.size()).stream().filter(text -> text.startsWith(prefix)).findFirst().get();
    }

    private String awaitOpened() throws InterruptedException {
        // Waits without consuming, then takes the next started activity so that each check sees
        // its own launch; the data string is the opened URL.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void agreementsAreShownSignedOnceAndListed() throws Exception {
        // The first showing lists both agreements as not agreed. Accepting sends
        // onFinishIggAgreement, and the backend records two signed agreements for this account.
        AgreementHelper.showAgreement("asap");
        String shown = awaitEval(0, "window.onIggGetAgreement(");
        assertTrue(shown, shown.contains("\"agreed\":\"0\"") && shown.contains("\"sTitle\":\"Terms of Service\"")
                && shown.contains("\"sTitle\":\"Privacy Policy\"") && shown.contains("\"txtActionSign\":\"Accept\""));

        AgreementHelper.setAgreementAgreed();
        awaitEval(0, "window.onFinishIggAgreement();");
        assertEquals(2, MiscRoutes.state(backend).signed.get(Long.parseLong(session.getIGGId())).size());

        // Past the local 24 hours the server still knows the account signed: nothing to show.
        activity.getSharedPreferences("signing_status.profile", 0).edit().clear().commit();
        // Only calls after this index count, so the earlier onIggGetAgreement cannot trip the
        // check.
        int before = evaluated.size();
        AgreementHelper.showAgreement("asap");
        awaitEval(before, "window.onFinishIggAgreement();");
        assertFalse(evaluated.stream().skip(before).anyMatch(text -> text.startsWith("window.onIggGetAgreement(")));

        AgreementHelper.getAgreementList();
        String list = awaitEval(0, "window.onIggGetAgreementList(");
        assertTrue(list, list.contains("\"id\":\"100\",\"type\":\"1\",\"title\":\"Terms of Service (1001)\"")
                && list.contains("\"localizeName\":\"Privacy Policy\"") && list.contains("\"innerVersion\":\"1\",\"version\":\"1.0\""));
    }

    @Test
    public void agreementsAskedForBeforeTheirSetUpFinishTheStep() throws Exception {
        // With agreementSigning unset, showAgreement just finishes the step and leaves no dialog
        // showing.
        AgreementHelper.agreementSigning = null;
        AgreementHelper.showAgreement("asap");
        awaitEval(0, "window.onFinishIggAgreement();");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ratingShowsTheViewOpensTheStoreAndPostsFeedback() throws Exception {
        // Liking opens the store page for this package and shows the feedback result view.
        RatingHelper.showRating();
        awaitEval(0, "window.showRatingView();");

        RatingHelper.setFeedbackLike();
        assertTrue(awaitOpened().matches("https://store\\.backend\\.test:\\d+/google_play/details\\?id=org\\.cocos2dx\\.javascript"));
        awaitEval(0, "window.showFeedbackResultView();");

        List<Map<String, String>> feedbacks = MiscRoutes.state(backend).feedbacks;
        // The asserts expect the reason "0x3" to arrive as star "3" with type_id "1", together
        // with the account id and the text.
        RatingHelper.setFeedbackDislike("0x3", "Too many ads");
        await(() -> feedbacks.size() == 1);
        Map<String, String> feedback = feedbacks.get(0);
        assertEquals(session.getIGGId(), feedback.get("iggid"));
        assertEquals("3", feedback.get("star"));
        assertEquals("1", feedback.get("type_id"));
        assertEquals("Too many ads", feedback.get("content"));

        // A reason without text is refused before anything is sent.
        assertThrows(RuntimeException.class, () -> RatingHelper.setFeedbackDislike("2", ""));
        assertEquals(1, feedbacks.size());
    }

    @Test
    public void chatTextsComeBackTranslated() throws Exception {
        // The backend's translation reverses each word and prefixes the language tag, so "Hello
        // world" becomes "[fr] olleH dlrow". The apostrophe in "It's" comes back escaped as \'
        // inside the single-quoted argument.
        ChatHelper.translateStr("Hello world", "msg1", "fr");
        assertEquals("window.onTranslated('[fr] olleH dlrow','msg1','');", awaitEval(0, "window.onTranslated("));
        int before = evaluated.size();
        ChatHelper.translateStr("It's late", "msg2", "de");
        assertEquals("window.onTranslated('[de] s\\'tI etal','msg2','');", awaitEval(before, "window.onTranslated("));
        // A second text asked for before the first one's answer: each answer keeps its own tag.
        ChatHelper.translateStr("ab", "t1", "fr");
        ChatHelper.translateStr("cd", "t2", "fr");
        // containsAll ignores order, so the two answers may arrive either way round.
        await(() -> evaluated.containsAll(Arrays.asList("window.onTranslated('[fr] ba','t1','');", "window.onTranslated('[fr] dc','t2','');")));
    }

    @Test
    public void supportLinksOpenTheirPages() throws Exception {
        // The forum link carries only the game id. Live chat, payment live chat and service each
        // add sso_token, and the payment one also adds category=payment.
        LinkHelper.gotoForumURL();
        assertTrue(awaitOpened().matches("https://forum\\.backend\\.test:\\d+/\\?game_id=1001"));
        LinkHelper.gotoLiveURL();
        assertTrue(awaitOpened().matches("https://livechat\\.backend\\.test:\\d+/\\?game_id=1001&sso_token=[-0-9a-f]+"));
        LinkHelper.gotoPaymentLivechatURL();
        assertTrue(awaitOpened().matches("https://livechat\\.backend\\.test:\\d+/\\?game_id=1001&sso_token=[-0-9a-f]+&category=payment"));
        LinkHelper.gotoServiceURL();
        assertTrue(awaitOpened().matches("https://service\\.backend\\.test:\\d+/\\?game_id=1001&sso_token=[-0-9a-f]+"));
    }

    @Test
    public void supportLinksWithoutASessionOnlyShowTheError() {
        // With the session marked expired, the three token links open nothing, and the latest
        // toast is the code 111706.
        AccountHelper.setSessionExpired();
        LinkHelper.gotoLiveURL();
        LinkHelper.gotoPaymentLivechatURL();
        LinkHelper.gotoServiceURL();
        assertEquals("111706", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void aPlayerIsReportedWithTheReportersCharacter() throws Exception {
        // setCharacter supplies the reporter's name and the delegate supplies server 7. The
        // violation's target becomes target_nickname and target_server_id 3, and no remark field
        // reaches the backend.
        AppActivity.setCharacter("c1", "Alice", "12");
        // A one-slot array carries the callback's exception out; isNone on it means the report
        // succeeded.
        final GPCException[] result = new GPCException[1];
        GPCSDK.kungfu().getPreparedInGameReporting().report(new GPCRuleViolation("10000999", "Mallory", "spam in chat", 3, "2", ""),
                exception -> result[0] = exception);
        await(() -> result[0] != null);
        assertTrue(result[0].isNone());
        Map<String, String> report = MiscRoutes.state(backend).reports.get(0);
        assertEquals(session.getIGGId(), report.get("iggid"));
        assertEquals("Alice", report.get("nickname"));
        assertEquals("7", report.get("server_id"));
        assertEquals("Mallory", report.get("target_nickname"));
        assertEquals("3", report.get("target_server_id"));
        assertNull(report.get("remark"));
    }

    @Test
    public void realNamePanelLoadsThePlayersPageAndStateComesFromTheServerThenFromItsCopy() throws Exception {
        GPCRealNameVerification verification = new GPCRealNameVerification();
        final List<Object[]> results = new ArrayList<>();
        // The panel loads the verification page with the session's token, its IGG id and game
        // 1001. Pressing back closes it, and onClose is called once.
        verification.showPanel(activity, new RealNameVerification.GPCVerificationPanelListener() {
            @Override
            public void onClose() {
                results.add(null);
            }

            @Override
            public void onError(GPCException exception) {
            }
        });
        WebView page = ShadowDialog.getLatestDialog().findViewById(com.garbelix.sdk.R.id.wv_auth_content);
        await(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().matches("https://verify\\.backend\\.test:\\d+/cn/user\\?sso_token=[-0-9a-f]+&m_id="
                + session.getIGGId() + "&g_id=1001"));
        ShadowDialog.getLatestDialog().findViewById(com.garbelix.sdk.R.id.rl_back).performClick();
        // Runs the close work posted to the main looper before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        results.clear();

        // With no identity stored on the backend, the state is unauthorized.
        verification.requestState((exception, result) -> results.add(new Object[] {exception, result}));
        await(() -> results.size() == 1);
        assertEquals(GPCRealNameVerificationState.GPCRealNameVerificationUnauthorized,
                ((GPCRealNameVerificationResult) results.get(0)[1]).getState());

        Map<Long, Map<String, String>> identities = MiscRoutes.state(backend).identities;
        String minorBorn = String.valueOf(java.time.LocalDate.now().getYear() - 12);
        // The year inside id_number is computed as twelve years before now, and the asserts expect
        // that identity, with state "3", to be authorized, minor and at juveniles level 2.
        identities.put(Long.parseLong(session.getIGGId()), Map.of("name", "Li Lei", "id_number", "110101" + minorBorn + "0101123X", "state", "3"));
        verification.requestState((exception, result) -> results.add(new Object[] {exception, result}));
        await(() -> results.size() == 2);
        GPCRealNameVerificationResult verified = (GPCRealNameVerificationResult) results.get(1)[1];
        assertEquals(GPCRealNameVerificationState.GPCRealNameVerificationAuthorized, verified.getState());
        assertTrue(verified.isMinor());
        assertEquals(2, verified.getJuvenilesLevel());

        // A verified state is kept for its duration: the server is not asked again.
        identities.clear();
        verification.requestState((exception, result) -> results.add(new Object[] {exception, result}));
        await(() -> results.size() == 3);
        assertEquals(GPCRealNameVerificationState.GPCRealNameVerificationAuthorized,
                ((GPCRealNameVerificationResult) results.get(2)[1]).getState());
    }

    @Test
    public void packetsFlushWhenAnyTriggerAsksAndEveryTriggerHearsIt() {
        // Gives packet contexts this session's IGG id and the configured game id.
        GPCEventCollectionCompatProxy proxy = new GPCEventCollectionCompatProxy() {
            @Override
            public String getIggid() {
                return session.getIGGId();
            }

            @Override
            public String getGameId() {
                return GameConfig.gameID;
            }
        };
        final List<String> heard = new ArrayList<>();
        UploadingTrigger uploading = new UploadingTrigger();
        // Two triggers are added, flushing at 3 and at 2 events. A one-event packet asks both and
        // gets no flush. A two-event packet asks both and flushes because 2 >= 2, so one yes is
        // enough.
        for (final int limit : new int[] {3, 2}) {
            uploading.addTrigger(new Trigger() {
                @Override
                public boolean shouldFlush(EventPacket packet) {
                    heard.add(limit + " asked");
                    return packet.getEvents().size() >= limit;
                }

                @Override
                public void flushed(EventPacket packet) {
                    heard.add(limit + " flushed " + packet.getContext().getIGGID());
                }
            });
        }
        EventPacket small = new EventPacket(new EventPacketContextProvider(proxy).createEventPacketContext(), List.of("login"));
        assertFalse(uploading.shouldFlush(small));
        EventPacket packet = new EventPacket(new EventPacketContextProvider(proxy).createEventPacketContext(), List.of("login", "battle"));
        assertTrue(uploading.shouldFlush(packet));
        uploading.flushed(packet);
        // The expected list shows that the triggers are asked and told in the order they were
        // added, and that flushed reaches both with the packet's IGG id.
        assertEquals(List.of("3 asked", "2 asked", "3 asked", "2 asked", "3 flushed " + session.getIGGId(), "2 flushed " + session.getIGGId()), heard);
    }
}

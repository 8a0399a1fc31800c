/*
 * Checks push delivery end to end: FCM messages handed to AppFCMMessagingService and ADM intents
 * run through AppADMIntentService. It also checks the in-app listeners, system notifications, and
 * the receipt marks and device registrations the backend records in PushRoutes. Each test starts a
 * fresh backend. setUpSdk initialises the SDK and registers listeners that append
 * "type:message:mqId:other" to heard. logIn adds the quick login plus startup before the
 * registration checks. The main looper is idled after each delivery so posted work has run before
 * assertions.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.sdk.GPCSDK;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.push.GPCNotificationMessageCenter;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import standin.backend.Backend;
import standin.backend.PushRoutes;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * Robolectric's application for this test; notifications and started services are read from
     * its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // The message center is one per process; each test runs in a new Application.
        GPCNotificationMessageCenter.sharedInstance().setIfReg(false);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** SDK set-up as the game does it, with listeners for both kinds of in-app messages. */
    private void setUpSdk() throws InterruptedException {
        // Game id "1001" with no activity and no game delegate. A listener is added for every
        // business type, so heard shows which type each message reached.
        SdkTestSupport.initialize(new GPCConfigurationProvider(app, null, "1001", "secret", "key", null));
        for (GPCSDKConstant.PushMessageBusinessType type : GPCSDKConstant.PushMessageBusinessType.values()) {
            GPCNotificationMessageCenter.sharedInstance().addPushMessageLister(type,
                    (info, other) -> heard.add(type + ":" + info.getMessage() + ":" + info.getMqId() + ":" + other));
        }
    }

    /** LoginHelper's quick login, then the startup it calls once the player is in; gives the IGG id. */
    private String logIn() throws InterruptedException {
        GPCSession session = (GPCSession) SdkTestSupport.quickLogin(false);
        GPCSDK.kungfu().startup();
        return session.getIGGId();
    }

    /**
     * Arguments pair up as key, value in the message data, so the count must be even. With no
     * arguments the data is empty.
     */
    private void sendFcm(String... keyValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        Robolectric.setupService(AppFCMMessagingService.class).onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * Receipt states the backend recorded for a message id, or an empty list if none yet.
     */
    private List<String> marks(String messageId) {
        return PushRoutes.marks(backend).getOrDefault(messageId, new ArrayList<>());
    }

    /** Runs the services that ADM's broadcasts started, as Android would. */
    private void runStartedServices() {
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only queues startService calls, so each queued intent is run here in order
        // until the queue is empty.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(AppADMIntentService.class, intent).create().startCommand(0, 1);
        }
    }

    @Test
    public void fcmMessageReachesMessageCenterAndNotificationAndIsMarkedReceived() throws Exception {
        setUpSdk();
        // The message reaches the SDK-type listener with "other" equal to its text because m_crm
        // is empty. The notification opens AppActivity with messageState "2", and the backend then
        // receives mark "2".
        sendFcm("msg", "Hello", "m_qid", "q1", "m_display", "1", "m_crm", "", "m_source", "0");
        assertEquals(Arrays.asList("SDK:Hello:q1:Hello"), heard);
        Notification notification = notifications().get(0);
        assertEquals("1", notification.getChannelId());
        assertEquals("Game", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("q1", open.getStringExtra("messageId"));
        assertEquals("2", open.getStringExtra("messageState"));
        await(() -> marks("q1").equals(Arrays.asList("2")));
    }

    @Test
    public void openingANotificationBeforeSetUpIsMarkedOnceThePlayerIsIn() throws Exception {
        // Tearing modules down first makes the message arrive before set-up. The open intent still
        // carries messageState "0", and the backend gets both marks "2" and "3" only after set-up
        // and login.
        ModulesManager.onDestroy();
        sendFcm("msg", "Hello", "m_qid", "q2");
        Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        Robolectric.buildActivity(AppActivity.class, open).setup();
        assertEquals("0", open.getStringExtra("messageState"));
        setUpSdk();
        logIn();
        await(() -> marks("q2").size() == 2);
        assertTrue(marks("q2").containsAll(Arrays.asList("2", "3")));
    }

    @Test
    public void crmMessageGoesOnlyToTheInAppListener() throws Exception {
        setUpSdk();
        // A non-empty m_crm routes the message to the TSNative listener with the crm JSON as
        // "other", and no notification is posted.
        sendFcm("msg", "Gift", "m_qid", "q3", "m_crm", "{\"gift\":1}");
        assertEquals(Arrays.asList("TSNative:Gift:q3:{\"gift\":1}"), heard);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void emptyMessageIsBroadcastButNotShownAndEmptyDataIsIgnored() throws Exception {
        setUpSdk();
        // An empty msg still reaches the listener but posts no notification. The call with no data
        // adds nothing to heard.
        sendFcm("msg", "", "m_qid", "q4");
        sendFcm();
        assertEquals(Arrays.asList("SDK::q4:"), heard);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aJsonMessageKeepsItsDisplay() throws Exception {
        // Built from a JSON object, the message keeps m_display as its display value.
        assertEquals("1", MyPushMessage.create(new JSONObject("{\"msg\":\"Hi\",\"m_qid\":\"q6\",\"m_display\":\"1\"}"), 0).getDisplay());
    }

    @Test
    public void fcmTokenIsRegisteredAfterLoginAndUnregisteredWhenTheSessionEnds() throws Exception {
        setUpSdk();
        String iggId = logIn();
        // The token is registered against the logged-in id with push_type "FCM", and invalidating
        // the session leads the backend to drop it.
        String token = FirebaseInstanceId.getInstance().getToken();
        Map<String, Map<String, String>> devices = PushRoutes.devices(backend);
        await(() -> devices.containsKey(token));
        assertEquals(iggId, devices.get(token).get("iggid"));
        assertEquals("FCM", devices.get(token).get("push_type"));
        GPCSessionManager.sharedInstance().invalidateCurrentSession();
        await(() -> devices.isEmpty());
    }

    @Test
    public void admRegistersOnAnAmazonDeviceAndItsMessageIsShown() throws Exception {
        // With the manufacturer set to Amazon, registration uses ADM through started services, so
        // they are run before waiting for the single device.
        ShadowBuild.setManufacturer("Amazon");
        setUpSdk();
        logIn();
        runStartedServices();
        Map<String, Map<String, String>> devices = PushRoutes.devices(backend);
        await(() -> devices.size() == 1);
        assertEquals("ADM", devices.values().iterator().next().get("push_type"));
        // The broadcast targets this package and category as an ADM delivery would. Running the
        // services it starts yields one notification and one SDK listener call.
        app.sendBroadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("msg", "Hi").putExtra("m_qid", "q5"));
        runStartedServices();
        await(() -> notifications().size() == 1 && heard.size() == 1);
        assertEquals("Hi", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("SDK:Hi:q5:Hi", heard.get(0));
    }
}

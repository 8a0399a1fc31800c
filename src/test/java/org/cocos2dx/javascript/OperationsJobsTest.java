/*
 * Exercises operations features of the SDK after the guest login done in PaymentTestSupport. It
 * covers the API-gateway configuration sync broadcast and the membership profile fetched through
 * the gateway that sync selects. It also covers the ticket-service web panel with its unread
 * counter, repayment and teardown, and two concurrent file uploads. Broadcasts, timers and
 * callbacks only run when the Robolectric main looper is idled, so each test drives it explicitly
 * through sync, idleFor or await. Assertions read both SDK state and the records the backend keeps
 * in OperationsRoutes.state.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.base.RunningTimeConfiguration;
import com.garbelix.operations.migrate.service.helper.prefixengine.RuleType;
import com.garbelix.operations.migrate.utils.common.RootNameTable;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.service.upload.UploadImageTask;
import com.garbelix.operations.service.upload.UploadStateTaskListener;
import com.garbelix.operations.service.upload.UploadVideoTask;
import com.garbelix.operations.service.upload.bean.FileBean;
import com.garbelix.primemembership.helper.PrimeMembershipUserProfiles;
import com.garbelix.tsh.TSHybrid;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.OperationsRoutes;

/** The operations jobs with a guest logged in, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class OperationsJobsTest extends PaymentTestSupport {

    /**
     * Asks the compat proxy for a web SSO token and waits for its "code token" callback string.
     * The test requires code 0, so substring(2) strips the code and the space: "0 abc" gives
     * "abc". A one-element array carries the answer out of the lambda.
     */
    private String webToken() throws InterruptedException {
        String[] answer = new String[1];
        CompatProxyManager.sharedInstance().getProxy().getSSOTokenForWeb((code, token) -> answer[0] = code + " " + token);
        await(() -> answer[0] != null);
        assertTrue(answer[0], answer[0].startsWith("0 "));
        return answer[0].substring(2);
    }

    /**
     * Sends the configuration-sync broadcast with the JSON as its "data" extra, then idles the
     * main looper so the receiver has run before the caller asserts anything.
     */
    private void sync(JSONObject data) {
        activity.sendBroadcast(new Intent("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE").putExtra("data", data.toString()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void configSyncPointsTheGatewayThatServesTheMembershipProfile() throws Exception {
        // Precondition: module set-up already ran during setUp, with four modules registered.
        assertTrue(ModulesManager.isInited());
        assertEquals(4, OperationsSDK.sharedInstance().modules.size());
        String link = "https://apis." + RootNameTable.global();
        String meta = new JSONObject().put("api_gateway", new JSONObject().put("sal_rule_mode", "failover")
                .put("links", new JSONArray().put(link))).toString();
        // Clearing the stored sync configuration first means the assertNull below can only pass if
        // the first broadcast stored nothing, rather than seeing a leftover value.
        RunningTimeConfiguration.getInstance().sSyncConfigration = null;
        // The first payload carries "v" but no serverTimestamp and is not stored. The second
        // carries serverTimestamp and is stored with its metaConfig string unchanged.
        sync(new JSONObject().put("v", "2").put("metaConfig", meta));
        assertNull(RunningTimeConfiguration.getInstance().sSyncConfigration);
        sync(new JSONObject().put("serverTimestamp", 1700000000).put("metaConfig", meta));
        assertEquals(meta, RunningTimeConfiguration.getInstance().sSyncConfigration.getMetaConfig());
        // The failover rule's single link becomes the first pick prefix for the API gateway rule
        // type.
        assertEquals(link, ModulesManager.serviceURLBuilderManager().getServerListModels().get(RuleType.APIGATEWAY)
                .getPickPrefix().iterator().next().getUrl());

        // Seeds the backend with a level-3 membership for this player, expiring one hour from now
        // in epoch seconds.
        OperationsRoutes.state(backend).memberships.put(Long.parseLong(iggId), new long[] {3, System.currentTimeMillis() / 1000 + 3600});
        Object[] profile = new Object[1];
        // The update callback gets null on failure, recorded as "failed" so the await still ends
        // and the cast below throws instead of timing out.
        OperationsSDK.sharedInstance().primeMembership().messageStateManager(activity)
                .update(iggId, webToken(), result -> profile[0] = result == null ? "failed" : result);
        await(() -> profile[0] != null);
        assertEquals(3, ((PrimeMembershipUserProfiles) profile[0]).getLevel());
        // Built gateway URLs now start with the synced link.
        assertTrue(ModulesManager.serviceURLBuilderManager().getServiceURLBuilderAG().build().startsWith(link));
    }

    @Test
    public void ticketServiceCountsOpensRepaysAndIsDestroyed() throws Exception {
        // Seeding 3 unread messages and advancing the looper by one UNREAD_COUNT_INTERVAL lets the
        // periodic poll run. It then pushes the count to the page as evaluated JavaScript.
        long player = Long.parseLong(iggId);
        OperationsRoutes.state(backend).unreadTicketMessages.put(player, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TSHybrid.UNREAD_COUNT_INTERVAL));
        await(() -> evaluated.contains("window.onGetIggMessage('3');"));

        // The panel is a dialog whose content view's first child is the WebView. Its URL must
        // carry a non-empty sso_token and end with empty method and l parameters plus
        // is_payable=1.
        TSHHelper.showTshView();
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog panel = ShadowDialog.getLatestDialog();
        WebView page = (WebView) ((ViewGroup) panel.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://goto." + RootNameTable.global() + "/game/service/" + GameConfig.gameID + "?mobile=1&login=1&sso_token="));
        assertFalse(url, url.contains("sso_token=&"));
        assertTrue(url, url.endsWith("&method=&l=&is_payable=1"));
        // the page repays an item through the registered repayment, then shows the ticket again
        BillingClient.paid = true;
        // Calls the bridge's repay method reflectively with item id "1003", as page JavaScript
        // would. setAccessible allows for a bridge class that is not public. The reload count
        // reaching 1 is how the test sees the ticket page shown again.
        Object bridge = shadowOf(page).getJavascriptInterface("TSHybrid");
        Method repay = bridge.getClass().getMethod("repay", String.class);
        repay.setAccessible(true);
        repay.invoke(bridge, "1003");
        await(() -> shadowOf(page).getReloadInvocations() == 1);

        // After destroy the dialog is closed and polling has stopped. Raising the count to 5,
        // advancing two intervals and sleeping half a second for any background request must not
        // produce the '5' callback.
        TSHHelper.destoryTSH();
        assertFalse(panel.isShowing());
        OperationsRoutes.state(backend).unreadTicketMessages.put(player, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * TSHybrid.UNREAD_COUNT_INTERVAL));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(evaluated.contains("window.onGetIggMessage('5');"));
    }

    @Test
    public void communityImageGoesOnceWithTheTokenAndChatVideoWithItsChannel() throws Exception {
        // A 40×30 PNG and a few plain bytes in the cache directory serve as the image and video
        // sources.
        File shot = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File clip = new File(activity.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), "video bytes".getBytes());
        List<String> stages = new CopyOnWriteArrayList<>();
        // A dynamic proxy records the name of every listener method called, so the test can check
        // call order without implementing the interface.
        UploadStateTaskListener listener = (UploadStateTaskListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {UploadStateTaskListener.class}, (proxy, method, args) -> stages.add(method.getName()));
        // The image goes to scene "GAME_COMMUNITY" with no channel. The video goes to "LiveChat"
        // with channel "c1", which the backend records as its owner.
        UploadImageTask image = new UploadImageTask(activity, new FileBean(shot.getPath(), "GAME_COMMUNITY", "", null, 1,
                null, "image/png", 1, 90, 1 << 20), listener);
        UploadVideoTask video = new UploadVideoTask(activity, new FileBean(clip.getPath(), "LiveChat", "", "c1", 2,
                null, "video/mp4", 1, 90, 1 << 20), listener);
        image.start();
        video.start();
        // Both tasks run concurrently; the short sleep lets trailing listener calls land before
        // checking that the first two recorded calls are both onStart.
        await(() -> image.isComplete() && video.isComplete());
        Thread.sleep(300);
        assertFalse(image.isFailure() || video.isFailure());
        assertEquals(List.of("onStart", "onStart"), stages.subList(0, 2));
        List<OperationsRoutes.Upload> uploads = OperationsRoutes.state(backend).uploads;
        // Exactly two uploads reach the backend, so the image was sent once. The community upload
        // is owned by the player id, and its name ends the image task's result. The other upload
        // is the video, owned by "c1" with its bytes intact.
        assertEquals(2, uploads.size());
        for (OperationsRoutes.Upload upload : uploads) {
            if (upload.service.equals("community")) {
                assertEquals(iggId, upload.owner);
                assertTrue(image.result(), image.result().endsWith("/" + upload.name));
            } else {
                assertEquals("c1", upload.owner);
                assertEquals("video bytes", new String(upload.bytes));
            }
        }
    }
}

/*
 * Exercises the game activity's jobs other than accounts under Robolectric. These are unzipping
 * the OBB into the app's files while sending progress to the script, the storage permission check
 * before that job, the rewarded ad flow, once-only analytics events, toasts posted from other
 * threads, and the network-change receiver. Outcomes are read from the scripts collected by the
 * Cocos bridge and from Robolectric's logs and toasts. launch rebuilds the activity for each test
 * and waits for the SDK's start-up script, then clears the list so that only each test's own
 * scripts are checked.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    /**
     * A static list shared across tests and classes, emptied both before and after the launch
     * wait.
     */
    private final List<String> evaluated = Cocos2dxJavascriptJavaBridge.evaluated;
    private AppActivity activity;

    @Before
    public void launch() throws Exception {
        evaluated.clear();
        // A new process: analytics not yet set up (earlier test classes logged players in and set its once-flags).
        Field hasInit = DataAnalyticsHelper.class.getDeclaredField("sHasInit");
        hasInit.setAccessible(true);
        hasInit.set(null, false);
        activity = Robolectric.setupActivity(AppActivity.class);
        // The SDK's set-up at start answers first (no server here: "fail").
        for (long end = System.currentTimeMillis() + 30000; evaluated.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        evaluated.clear();
    }

    /**
     * Joins every running unzip thread so its file work is done, then idles the main looper to
     * deliver the scripts those threads posted.
     */
    private void settle() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof FileUnzipThread) {
                thread.join();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a zip at the path the app reads its OBB from, with two entries that each hold their
     * own name repeated 500 times, so the unpacked contents can be checked exactly.
     */
    private File placeObb() throws Exception {
        File obb = new File(FileUtils.getObbFilePath(activity));
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            for (String name : new String[] {"res/a.txt", "src/main.js"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.repeat(500).getBytes());
            }
        }
        return obb;
    }

    /**
     * Returns the message text of every log line under the tag, in logged order.
     */
    private List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void obbUnzipsIntoFilesDirWithProgress() throws Exception {
        File obb = placeObb();
        // The OBB sits on external storage, which is why the read permission is granted before the
        // job starts.
        assertTrue(obb.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppActivity.unZipObb();
        settle();
        assertEquals("src/main.js".repeat(500), new String(Files.readAllBytes(new File(activity.getFilesDir(), "obbRes/src/main.js").toPath())));
        // getRate reads "done_total": total must equal the OBB's size, done stays below it, and
        // the first progress script carries the same two numbers.
        String[] rate = FileUtils.getRate().split("_");
        assertEquals(String.valueOf(obb.length()), rate[1]);
        assertTrue(Long.parseLong(rate[0]) < obb.length());
        assertEquals("window.onUnZiping('" + rate[0] + "', '" + rate[1] + "');", evaluated.get(0));
        assertEquals("window.onUnZipFinish()", evaluated.get(evaluated.size() - 1));
    }

    @Test
    public void permissionAskedAndOnlyItsGrantStartsTheJob() throws Exception {
        placeObb();
        // Without the grant, unZipObb only requests READ_EXTERNAL_STORAGE and starts nothing yet.
        AppActivity.unZipObb();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]); // interrupted
        // A denial, or a grant under another request code, must not start the job either.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(request.requestCode - 1, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        settle();
        assertTrue(evaluated.isEmpty());
        // Only a grant with the matching request code runs the unzip through to its finish script.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        settle();
        assertTrue(evaluated.contains("window.onUnZipFinish()"));
    }

    @Test
    public void rewardedAdFailsWithoutLoadThenShowsTheReloadedOne() {
        // The first show finds no ad loaded, so it fails and requests one. The second show opens
        // the loaded ad, rewards the user and requests the next ad before reporting the close, as
        // the exact script order shows.
        AdsHelper.showAds();
        shadowOf(Looper.getMainLooper()).idle();
        AdsHelper.showAds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("window.onNotifyAdsEvent('admob_ad_open_fail');", "window.onNotifyAdsEvent('admob_ad_request');",
                "window.onRewardedAdFailedToShow();", "window.onNotifyAdsEvent('admob_ad_fill');",
                "window.onNotifyAdsEvent('admob_ad_open_success');", "window.onUserEarnedReward();",
                "window.onNotifyAdsEvent('admob_ad_request');", "window.onRewardedAdClosed();", "window.onNotifyAdsEvent('admob_ad_fill');"), evaluated);
        // A single impression reaches the app-events logger, for the one ad actually shown.
        assertEquals(Arrays.asList("AdImpression Bundle[{ad_type=rewarded_video}]"), logs("AppEventsLogger"));
    }

    @Test
    public void analyticsOnceFlagsKeepEventsToOne() {
        // Each event is sent twice, but the once-flags let only one of each reach each analytics
        // log; the launch event does not go to the app-events logger.
        DataAnalyticsHelper.trackSignUp("guest", "u1");
        DataAnalyticsHelper.trackSignUp("guest", "u1");
        DataAnalyticsHelper.trackAppLauch("u1");
        DataAnalyticsHelper.trackAppLauch("u1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("SIGN_UP Bundle[{method=guest}]", "IGG_LAUNCH Bundle[{}]"), logs("FirebaseAnalytics"));
        assertEquals(Arrays.asList("fb_mobile_complete_registration Bundle[{fb_registration_method=guest}]"), logs("AppEventsLogger"));
        // AppsFlyer's start lines are filtered out, and the launch event is matched loosely
        // because only its ga4f_aiid key is fixed.
        List<String> appsFlyer = logs("AppsFlyer").stream().filter(msg -> !msg.startsWith("start")).collect(Collectors.toList());
        assertEquals(2, appsFlyer.size());
        assertEquals("SIGN_UP {userid=u1}", appsFlyer.get(0));
        assertTrue(appsFlyer.get(1).matches("IGG_LAUNCH \\{.*ga4f_aiid=\\w+.*}"));
    }

    @Test
    public void toastsFromAnyThreadShowOnTheMainThread() throws Exception {
        // Shown from a background thread, the toast appears only after the main looper runs, so
        // show posts its work to the main thread.
        Thread thread = new Thread(() -> GlobalToast.sharedInstance().show("hello"));
        thread.start();
        thread.join();
        assertFalse(ShadowToast.showedToast("hello"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkChangeReachesTheManifestReceiver() {
        // A connectivity broadcast carrying a connected WiFi NetworkInfo must reach the receiver
        // declared in the manifest, which logs exactly one line under its tag.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("WIFI网络连上"), logs(NetworkConnectChangedReceiver.TAG));
    }
}

/*
 * Runs the whole app under Robolectric from the console. start restores the saved data directory
 * and server accounts, writes an OBB, and launches the launcher activity. It then turns each input
 * line into a static bridge call, a connectivity broadcast, a push message, a passport sign-in or
 * opening the newest notification. After each line, settle runs the main looper until it and the
 * app's new threads stay quiet, granting permission requests and printing new script evaluations,
 * logs, toasts, opened pages and dialogs. At end of input, the data directory and accounts are
 * saved for the next start.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.AccountRoutes;
import standin.backend.Backend;
import standin.passport.PassportPageActivity;

/**
 * The start command (README "Start"): launches the game and plays its script's part, one bridge call a line
 * from standard input. Not a test: its name keeps normal test runs from picking it up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMain {

    /**
     * Quoted words drop their quotes and may hold spaces, and anything else splits on whitespace,
     * so call X f 'a b' 3 gives call, X, f, a b and 3; quotes cannot be escaped.
     */
    private static final Pattern WORD = Pattern.compile("'([^']*)'|\"([^\"]*)\"|(\\S+)");
    /** What outlives one start: the device's app data, and the accounts the server knows. */
    private static final File DEVICE = new File("target/run/device"), ACCOUNTS = new File("target/run/accounts.json");

    /**
     * Threads alive before launch; settle ignores them when judging whether the app's work has
     * finished.
     */
    private Set<Thread> ownThreads;
    private ActivityController<? extends Activity> controller;
    private Activity activity;
    /**
     * The last permission request already granted, compared by identity so that each request is
     * answered once.
     */
    private PermissionsRequest answered;
    /**
     * Counts already printed, so print shows only what is new since the last round.
     */
    private int printedEvals, printedLogs, printedToasts;
    private Dialog shownDialog;

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The stand-in backend server starts here, before the game; -Dserver=down leaves it unreachable.
        Backend backend = Backend.start();
        // Accounts from an earlier run go into the server state before the game can reach the
        // server.
        if (ACCOUNTS.exists()) {
            backend.state.put("accounts", new Gson().fromJson(Files.readString(ACCOUNTS.toPath()), AccountRoutes.State.class));
        }
        if ("down".equals(System.getProperty("server"))) {
            backend.stop();
        }
        // The previous run's data directory, preferences included, replaces the fresh one before
        // launch, so stored values carry over.
        copy(DEVICE.toPath(), context.getDataDir().toPath());
        ownThreads = Thread.getAllStackTraces().keySet();
        printedLogs = ShadowLog.getLogs().size();
        placeObb(context);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // The first activity matching the launcher intent is started; setup takes it through
        // create, start and resume.
        ActivityInfo info = context.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
        launch.setClassName(context, info.name);
        controller = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch).setup();
        activity = controller.get();
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            List<String> words = new ArrayList<>();
            for (Matcher m = WORD.matcher(line); m.find(); ) {
                words.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
            }
            // Blank lines and lines whose first word starts with # are skipped, without settling.
            if (words.isEmpty() || words.get(0).startsWith("#")) {
                continue;
            }
            try {
                if (words.get(0).equals("broadcast")) {
                    // A missing second word throws IndexOutOfBoundsException, which the catch
                    // prints as an error.
                    broadcast(context, words.get(1));
                } else if (words.get(0).equals("passport")) {
                    passport(words.get(1));
                } else if (words.get(0).equals("push")) {
                    push(context, words.subList(1, words.size()));
                } else if (words.get(0).equals("open")) {
                    // Hands the newest notification's saved intent to the running activity's
                    // onNewIntent, as a tap would; with none posted, index -1 throws and an error
                    // is printed.
                    Notification[] shown = notifications(context);
                    controller.newIntent(shadowOf(shown[shown.length - 1].contentIntent).getSavedIntent());
                } else {
                    call(words);
                }
            } catch (Exception e) {
                // Reflective calls wrap the app's exception in InvocationTargetException, so the
                // cause is printed instead; the loop goes on.
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                System.out.println("error: " + cause);
            }
            // Settles even after an error, since work may have started before the failure.
            settle();
        }
        copy(context.getDataDir().toPath(), DEVICE.toPath());
        Files.writeString(ACCOUNTS.toPath(), new Gson().toJson(AccountRoutes.state(backend)));
    }

    /** Replaces to's content with from's, when there is one. */
    private static void copy(Path from, Path to) throws Exception {
        // A missing source leaves the destination as it is, as on the first run.
        if (!Files.exists(from)) {
            return;
        }
        if (Files.exists(to)) {
            // Reverse order lists children before their parents, so each directory is empty by the
            // time it is deleted.
            try (var old = Files.walk(to)) {
                old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        // The walk yields from itself first, which relativizes to an empty path and so creates to;
        // each directory comes before its contents, so every copy finds its parent.
        Files.createDirectories(to.getParent());
        try (var files = Files.walk(from)) {
            for (Path path : (Iterable<Path>) files::iterator) {
                Files.copy(path, to.resolve(from.relativize(path).toString()));
            }
        }
    }

    /** A push message (KEY=VALUE data) as Firebase hands it to the app's messaging service; prints the notification shown. */
    private void push(Context context, List<String> data) throws Exception {
        Bundle bundle = new Bundle();
        for (String pair : data) {
            // Each item is split at its first =, so a=b=c gives key a and value b=c; an item
            // without = throws from substring(0, -1).
            bundle.putString(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        int shown = notifications(context).length;
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        // The first service declared for the MESSAGING_EVENT action, created as the system would
        // start it.
        String name = context.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
        service.onMessageReceived(new RemoteMessage(bundle));
        Notification[] notifications = notifications(context);
        if (notifications.length > shown) {
            Bundle extras = notifications[notifications.length - 1].extras;
            System.out.println("notification: " + extras.getString(Notification.EXTRA_TITLE) + ": " + extras.getString(Notification.EXTRA_TEXT));
        }
    }

    private static Notification[] notifications(Context context) {
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().toArray(new Notification[0]);
    }

    /** One call as the script makes it with jsb.reflection.callStaticMethod: class, static method, arguments. */
    private void call(List<String> words) throws Exception {
        // Picks the first public static method with that name and argument count in getMethods
        // order; overloads with the same count are not told apart.
        int count = words.size() - 2;
        for (Method method : Class.forName(words.get(0)).getMethods()) {
            if (method.getName().equals(words.get(1)) && Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == count) {
                Object[] args = new Object[count];
                for (int i = 0; i < count; i++) {
                    String word = words.get(i + 2);
                    Class<?> type = method.getParameterTypes()[i];
                    // int, float and boolean words are parsed and others pass as String:
                    // setServerId 3 gets int 3, a non-number throws NumberFormatException, and
                    // Boolean.valueOf gives false for anything but true in any case.
                    args[i] = type == int.class ? Integer.valueOf(word) : type == float.class ? Float.valueOf(word)
                            : type == boolean.class ? Boolean.valueOf(word) : word;
                }
                Object result = method.invoke(null, args);
                if (method.getReturnType() != void.class) {
                    System.out.println("return: " + result);
                }
                return;
            }
        }
        throw new NoSuchMethodException(words.get(0) + "." + words.get(1) + " with " + count + " arguments");
    }

    /** The player on the passport's sign-in page the game opened: signs in with an e-mail address, or "back" leaves it. */
    private void passport(String email) throws InterruptedException {
        // The next activity started for a result, consumed so that the same page is not answered
        // twice.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        if (opened == null) {
            System.out.println("error: no page open");
            return;
        }
        PassportPageActivity page = Robolectric.buildActivity(PassportPageActivity.class, new Intent(opened.intent)).setup().get();
        if (email.equals("back")) {
            page.onBackPressed();
        } else {
            page.email.setText(email);
            page.signIn.performClick();
            // Polls for up to 30 seconds, 20 ms of looper time plus 20 ms of real sleep per turn,
            // for sign-in to finish the page; on timeout, the result the page holds is sent.
            for (long end = System.currentTimeMillis() + 30_000; !page.isFinishing() && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
        }
        // Delivers the page's result to the game's onActivityResult under the original request
        // code.
        shadowOf(activity).receiveResult(opened.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /** What the system sends on a connectivity change, with the current network's state. */
    private void broadcast(Context context, String action) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Extras carry the current network info and Wi-Fi state, for receivers that read them from
        // the intent.
        context.sendBroadcast(new Intent(action).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connectivity.getActiveNetworkInfo())
                .putExtra(WifiManager.EXTRA_WIFI_STATE, wifi.getWifiState()));
    }

    /** The store's part: an OBB for this version, a zip of a few files, in the place the game reads it from. */
    private void placeObb(Context context) throws Exception {
        String pkg = context.getPackageName();
        int version = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        // The expansion file's place, Android/obb/<package>/main.<versionCode>.<package>.obb,
        // rewritten on each start.
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main." + version + "." + pkg + ".obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            for (String name : new String[] {"res/config.json", "res/text.txt", "src/main.js"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(("content of " + name + "\n").repeat(200).getBytes());
            }
        }
    }

    /** Runs the main looper and waits for the game's own threads until both are quiet, printing what they showed. */
    private void settle() throws InterruptedException {
        // A 60-second cap, so a thread that never stops cannot hang the command.
        long deadline = System.currentTimeMillis() + 60_000;
        // Quiet must hold for three rounds in a row, each 20 ms of looper time and 20 ms of real
        // sleep, since one idle round can fall between tasks.
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < deadline; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            allowPermissions();
            print();
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // An app thread counts as busy only while runnable or blocked; waiting or sleeping
                // threads, such as idle pools, do not.
                busy |= !ownThreads.contains(thread) && (thread.getState() == Thread.State.RUNNABLE || thread.getState() == Thread.State.BLOCKED);
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    /** The player's part: every permission the game asks for is allowed. */
    private void allowPermissions() {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, which is PERMISSION_GRANTED, so every permission reads
            // as granted.
            int[] results = new int[request.requestedPermissions.length];
            System.out.println("permission allowed: " + String.join(", ", request.requestedPermissions));
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    private void print() {
        List<String> evals = Cocos2dxJavascriptJavaBridge.evaluated;
        for (; printedEvals < evals.size(); printedEvals++) {
            System.out.println(evals.get(printedEvals));
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printedLogs < logs.size(); printedLogs++) {
            ShadowLog.LogItem item = logs.get(printedLogs);
            // Only INFO and above are shown; verbose and debug items are skipped but still
            // counted.
            if (item.type >= Log.INFO) {
                System.out.println("log " + item.tag + ": " + item.msg);
            }
        }
        for (; printedToasts < ShadowToast.shownToastCount(); printedToasts++) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Drains every activity started without a result, printing its data URI or else its class;
        // intents with neither are dropped silently.
        for (Intent opened; (opened = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (opened.getData() != null || opened.getComponent() != null) {
                System.out.println("opened: " + (opened.getData() != null ? opened.getData() : opened.getComponent().getClassName()));
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog prints when it becomes the latest one; progress dialogs are never printed.
        if (dialog != null && dialog != shownDialog && !(dialog instanceof ProgressDialog)) {
            System.out.println("dialog: " + dialog.getClass().getSimpleName());
        }
        shownDialog = dialog;
    }
}

/*
 * Drives each general payment channel under Robolectric against the local backend: Alipay and
 * Huabei, WeChat app pay, QR-code pay for both, the cashier desk activity, purchase restriction
 * limits, the dialog shown under GPCComplianceReviewConfiguration, and QuickSDK. Most tests first
 * load the first game item through a cards loader, then prepare a channel from the GeneralPayment
 * singleton and read the outcome through a Result whose await gives text such as "success",
 * "failed" plus a code, or "restriction" plus a kind. Static switches such as PayTask.paid,
 * WXAPIFactory.paid and Payment.paid are set partway through a test to turn an expected failure
 * code into success.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garbelix.sdk.GPCComplianceReviewConfiguration;
import com.garbelix.sdk.generalpayment.R;
import com.garbelix.sdk.payment.GeneralPayment;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseLimitation;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction;
import com.garbelix.sdk.payment.flow.composing.BasePaymentCardsLoader;
import com.garbelix.sdk.payment.flow.composing.GPCPaymentCardsLoader;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.general_iap.GPCAlipayPayment;
import com.garbelix.sdk.payment.general_iap.GPCCashierDesk;
import com.garbelix.sdk.payment.general_iap.GPCCashierDeskActivity;
import com.garbelix.sdk.payment.general_iap.GPCGeneralPayment;
import com.garbelix.sdk.payment.general_iap.GPCQRCodePaymentListener;
import com.garbelix.sdk.payment.general_iap.GPCWXPayment;
import com.garbelix.sdk.payment.general_iap.bean.GPCGeneralPaymentQRCode;
import com.garbelix.sdk.payment.quicksdk.GPCQuickSDKPayment;
import com.garbelix.sdk.payment.quicksdk.GPCQuickSDKPaymentCardsLoader;
import com.garbelix.sdk.payment.quicksdk.bean.GameInfo;
import com.quicksdk.Payment;
import com.quicksdk.entity.GameRoleInfo;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.javascript.wxapi.WXPayEntryActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.PaymentRoutes;

/** Cashier desk, Alipay, WeChat, QR-code and QuickSDK payments, with purchase restriction and compliance review. */
@RunWith(RobolectricTestRunner.class)
public class GeneralPaymentTest extends PaymentTestSupport {
    /**
     * One payload is passed to every pay and checkout call in this class and is never changed by a
     * test.
     */
    private final GPCPaymentPayload payload = new GPCPaymentPayload("c7", 2);

    /**
     * Loads items through the given loader and blocks until the fresh list arrives. The
     * cached-items callback is ignored, so a cache hit alone never ends the wait. A one-slot array
     * carries the list out of the anonymous listener because a captured local must be effectively
     * final. If the loader reports an exception with a null list, the slot stays empty and await
     * keeps polling.
     */
    private List<GPCGameItem> items(BasePaymentCardsLoader loader) throws InterruptedException {
        Object[] loaded = new Object[1];
        loader.loadItems(new BasePaymentCardsLoader.GPCPaymentCardsLoadedListener() {
            @Override
            public void onPaymentCardsLoaded(GPCException exception, List<GPCGameItem> items, GPCPaymentPurchaseLimitation limitation) {
                loaded[0] = items;
            }

            @Override
            public void onCachedPaymentCardsLoaded(List<GPCGameItem> items) {
            }
        });
        await(() -> loaded[0] != null);
        // The cast is unchecked; the slot only ever holds the list given to onPaymentCardsLoaded.
        return (List<GPCGameItem>) loaded[0];
    }

    /**
     * Each call loads the list again for the test account on "android" and returns its first item,
     * which the cashier desk shows at a price of 6.00.
     */
    private GPCGameItem gems() throws InterruptedException {
        return items(new GPCPaymentCardsLoader(iggId, "android")).get(0);
    }

    /**
     * The preparation callback ignores any error, and the prepared payment is read straight after
     * the prepare call.
     */
    private GPCAlipayPayment alipay() {
        GeneralPayment.getInstance().prepareAliPayment(activity, exception -> { });
        return GeneralPayment.getInstance().getPreparedAliPayment();
    }

    private GPCWXPayment weChat() {
        GeneralPayment.getInstance().prepareWXPayment(activity, exception -> { });
        return GeneralPayment.getInstance().getPreparedWXPayment();
    }

    /**
     * Without PayTask.paid the first pay fails with 120706; once it is set, both plain pay and
     * Huabei pay succeed. The null argument is where the restriction test passes a
     * GPCPurchaseRestriction.
     */
    @Test
    public void alipayAndHuabeiPayOnlyWhenThePayerPays() throws Exception {
        Result result = new Result();
        alipay().pay(gems(), null, payload, result);
        assertEquals("failed 120706", result.await());
        PayTask.paid = true;
        result = new Result();
        alipay().pay(gems(), null, payload, result);
        assertEquals("success", result.await());
        result = new Result();
        alipay().paywithHuabei(gems(), null, payload, result);
        assertEquals("success", result.await());
    }

    @Test
    public void weChatPayNeedsTheAppAndEndsOnItsResultScreen() throws Exception {
        Result result = new Result();
        // No WeChat package is installed yet, so this pay call fails with 120801.
        weChat().pay(gems(), "wx-app", null, payload, result);
        assertEquals("failed 120801", result.await());

        // Registering a package named com.tencent.mm with the shadow package manager lets the
        // second attempt go on.
        PackageInfo weChatApp = new PackageInfo();
        weChatApp.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChatApp);
        WXAPIFactory.paid = true;
        Result paid = new Result();
        weChat().pay(gems(), "wx-app", null, payload, paid);
        Intent[] started = new Intent[1];
        // Once the first start is seen, the short-circuit stops further getNextStartedActivity
        // calls, so no later start is consumed. The assignment inside the condition keeps that
        // first intent.
        await(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(WXPayEntryActivity.class.getName(), started[0].getComponent().getClassName());
        // Creating WXPayEntryActivity from that intent plays WeChat's return to the app; the
        // pending Result completes only after it.
        Robolectric.buildActivity(WXPayEntryActivity.class, started[0]).create();
        assertEquals("success", paid.await());
    }

    @Test
    public void qrCodePayOfBothChannelsWaitsUntilTheOrderIsPaid() throws Exception {
        // These statics are shared by every GPCGeneralPayment and are lowered so the test runs
        // quickly.
        GPCGeneralPayment.DEFAULT_SLEEPING_TIME = 0;
        GPCGeneralPayment.DEFAULT_WAITING_TIMEOUT = 100;
        // Both channels extend GPCGeneralPayment, so the same QR flow runs for WeChat, then for
        // Alipay, each with a fresh call map.
        for (GPCGeneralPayment payment : new GPCGeneralPayment[] {weChat(), alipay()}) {
            Map<String, Object> calls = new ConcurrentHashMap<>();
            // A dynamic proxy records each listener call by method name with its first argument. A
            // method called twice keeps only its last argument, and the recording assumes every
            // listener method takes at least one argument.
            payment.payWithQRCode(gems(), null, payload, (GPCQRCodePaymentListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {GPCQRCodePaymentListener.class}, (proxy, method, args) -> calls.put(method.getName(), args[0])));
            await(() -> calls.containsKey("onQRCodeGenerated"));
            GPCGeneralPaymentQRCode code = (GPCGeneralPaymentQRCode) calls.get("onQRCodeGenerated");
            // The listener receives a path to a file that must already exist on disk.
            assertTrue(new File(code.getPath()).isFile());
            // Wall time is spent for 400 ms, far longer than the 100 ms timeout above. After that,
            // only onQRCodeGenerated may have been called, so an unpaid order reports neither
            // success nor failure.
            long end = System.currentTimeMillis() + 400;
            await(() -> System.currentTimeMillis() > end);
            // PaymentRoutes.pay marks the order named by code.getSn() as paid on the backend.
            // Because of && short-circuiting, it runs only after the one-call check passes, and
            // its boolean result is asserted too.
            assertTrue(calls.keySet().toString(), calls.size() == 1 && PaymentRoutes.pay(backend, code.getSn()));
            // The payment's polling then sees the paid order and reports onSuccess.
            await(() -> calls.containsKey("onSuccess"));
        }
    }

    @Test
    public void cashierDeskPaysThroughTheChosenChannel() throws Exception {
        // The desk is prepared with the same "wx-app" value the WeChat calls take. Checkout then
        // starts GPCCashierDeskActivity for a result.
        GeneralPayment.getInstance().prepareCashierDesk("wx-app", exception -> { });
        GeneralPayment.getInstance().getPreparedCashierDesk().checkout(activity, gems(), null, payload);
        // The desk is built from the very intent that checkout started, so it receives the item
        // and payload passed above.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        GPCCashierDeskActivity desk = Robolectric.buildActivity(GPCCashierDeskActivity.class, intent).setup().get();
        assertEquals("6.00", ((TextView) desk.findViewById(R.id.tv_price)).getText().toString());

        // Choosing WeChat and confirming without the WeChat package installed shows the
        // not-installed toast.
        desk.findViewById(R.id.iv_wxpay_select).performClick();
        desk.findViewById(R.id.tv_select).performClick();
        assertEquals("您的设备尚未安装微信，请安装完成后再试", ShadowToast.getTextOfLatestToast());

        ResolveInfo alipayApp = new ResolveInfo();
        alipayApp.activityInfo = new ActivityInfo();
        alipayApp.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipayApp.activityInfo.name = "AlipayLogin";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipayApp);
        PayTask.paid = true;
        desk.findViewById(R.id.iv_alipay_select).performClick();
        // Runs any delayed main-thread work from the selection before confirming.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        desk.findViewById(R.id.tv_select).performClick();
        // The desk ends by setting a result intent. The pay result extra must be 1 here; the 0
        // passed to getIntExtra is only the fallback when the extra is missing.
        await(() -> shadowOf(desk).getResultIntent() != null);
        assertEquals(1, shadowOf(desk).getResultIntent().getIntExtra(GPCCashierDesk.PAY_RESULT_CODE_KEY, 0));
    }

    /**
     * Each row gives the three restriction values and the expected answer. A 5 in the first,
     * second or third place yields SINGLE, MONTH or DAILY, since the 6.00 item exceeds 5. A -1 in
     * the second place yields NOT_ALLOWED. A daily 10 fits the item, so the restriction passes and
     * the pay fails with 120706 because PayTask.paid is unset.
     */
    @Test
    public void purchaseRestrictionStopsAtTheSingleMonthlyAndDailyLimits() throws Exception {
        GPCPurchaseRestriction.Text text = new GPCPurchaseRestriction.Text("Not allowed", "Spent %s");
        Object[][] cases = {{5.0, 100.0, 0.0, "restriction SINGLE"}, {0.0, 5.0, 0.0, "restriction MONTH"},
                {0.0, 100.0, 5.0, "restriction DAILY"}, {0.0, -1.0, 0.0, "restriction NOT_ALLOWED"}, {0.0, 100.0, 10.0, "failed 120706"}};
        for (Object[] limits : cases) {
            Result result = new Result();
            alipay().pay(gems(), new GPCPurchaseRestriction((double) limits[0], (double) limits[1], (double) limits[2], text), payload, result);
            assertEquals(limits[3], result.await());
        }
    }

    /**
     * After starting the SDK with GPCComplianceReviewConfiguration, WeChat pay shows an
     * AlertDialog even though no WeChat package is installed in this test. The negative button
     * fails the pay with 121104 and the positive button makes it succeed.
     */
    @Test
    public void complianceReviewPaysWithTheMockDialog() throws Exception {
        startSdk(new GPCComplianceReviewConfiguration("review-wallet"));
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            Result result = new Result();
            weChat().pay(gems(), "wx-app", null, payload, result);
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
            assertEquals(button == DialogInterface.BUTTON_POSITIVE ? "success" : "failed 121104", result.await());
        }
    }

    /**
     * The QuickSDK loader lists "60 Gems" first. After GPCQuickSDKPayment.init, a pay with a
     * GameInfo built on an empty GameRoleInfo fails with 129105 until Payment.paid is set; then a
     * new payment object succeeds.
     */
    @Test
    public void quickSdkListsItsItemsAndPays() throws Exception {
        List<GPCGameItem> items = items(new GPCQuickSDKPaymentCardsLoader(iggId));
        assertEquals("60 Gems", items.get(0).getTitle());
        GPCQuickSDKPayment.init();
        Result result = new Result();
        new GPCQuickSDKPayment(activity, iggId).pay(new GameInfo(new GameRoleInfo()), items.get(0), null, payload, result);
        assertEquals("failed 129105", result.await());
        Payment.paid = true;
        result = new Result();
        new GPCQuickSDKPayment(activity, iggId).pay(new GameInfo(new GameRoleInfo()), items.get(0), null, payload, result);
        assertEquals("success", result.await());
    }
}

/*
 * Exercises Google Play buying as the script drives it through AppActivity's static calls, and the
 * repayment flow. shopItems sets up GooglePlayPayHelper and waits until the script has received
 * the shop item JSON; both purchase tests call it before buying. BillingClient.paid turns a
 * cancelled purchase into a paid one, while backend state in PaymentRoutes can mark the account as
 * limited.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.GPCRepayment;
import com.garbelix.sdk.payment.bean.GPCProduct;
import com.garbelix.sdk.payment.bean.GPCRepaymentItem;
import com.garbelix.sdk.payment.listener.IGPCRepaymentListener;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.PaymentRoutes;

/** Google Play purchases as LoginHelper and the script start them, and repayment. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayPaymentTest extends PaymentTestSupport {

    /**
     * Returns the first onIggGetShopItems call sent to the script. The purchase-preparing-finished
     * call must already be among the evaluated texts by then.
     */
    private String shopItems() throws InterruptedException {
        activity.googlePlayPayHelper = GooglePlayPayHelper.sharedInstance();
        activity.googlePlayPayHelper.init(activity);
        await(() -> evaluated.stream().anyMatch(text -> text.startsWith("window.onIggGetShopItems(")));
        assertTrue(evaluated.contains("window.onIGGPurchasePreparingFinished();"));
        return evaluated.stream().filter(text -> text.startsWith("window.onIggGetShopItems(")).findFirst().get();
    }

    @Test
    public void preparesListsTheServersItemsAndBuysOnlyWhenPaid() throws Exception {
        String items = shopItems();
        // The list is keyed by item id 1001, the id that buyShopItem uses below, and holds both
        // the 0.99 and the 2999.99 prices.
        assertTrue(items, items.contains("\"1001\":{") && items.contains("\"title\":\"60 Gems\"") && items.contains("\"price\":\"0.99\""));
        assertTrue(items, items.contains("\"price\":\"2999.99\""));
        // Character and server are set before buying. Without BillingClient.paid, the purchase
        // ends with the user-cancelled toast and no onPaySuccess.
        AppActivity.setCharacter("c7", "Hero", "10");
        AppActivity.setServerId(2);
        AppActivity.buyShopItem(1001);
        await(() -> "platform.userCanceledOrder".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(evaluated.contains("window.onPaySuccess();"));
        BillingClient.paid = true;
        AppActivity.buyShopItem(1001);
        await(() -> evaluated.contains("window.onPaySuccess();"));
    }

    @Test
    public void aLimitedAccountIsToldAndDoesNotBuy() throws Exception {
        // The account is marked limited on the backend before set-up. The purchase then stops at
        // the limit toast right after buyShopItem returns, even with billing set to pay.
        PaymentRoutes.state(backend).limitedAccounts.add(iggId);
        shopItems();
        BillingClient.paid = true;
        AppActivity.buyShopItem(1001);
        assertEquals("platform.limitAccount", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repaymentQueriesItsProductsAndRepays() throws Exception {
        // One EUR product is added so queryProducts returns exactly one. Its 10490000 micros is
        // 10.49 at a million micros per unit, matching the "€10.49" price.
        BillingClient.CATALOGUE.add(new SkuDetails("{\"productId\":\"1003\",\"price\":\"€10.49\",\"price_amount_micros\":10490000,\"price_currency_code\":\"EUR\"}"));
        List<String> events = new CopyOnWriteArrayList<>();
        GPCRepayment repayment = new GPCRepayment();
        // Each listener call is recorded as its method name and the code of its first argument, so
        // every listener method must take a GPCException first.
        repayment.initialize(activity, (IGPCRepaymentListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IGPCRepaymentListener.class}, (proxy, method, args) ->
                        events.add(method.getName() + " " + ((GPCException) args[0]).getCode())));
        Object[] queried = new Object[2];
        repayment.queryProducts((exception, hasPurchase, products) -> {
            queried[0] = hasPurchase;
            queried[1] = products;
        });
        await(() -> queried[1] != null);
        List<GPCProduct> products = (List<GPCProduct>) queried[1];
        assertEquals(false, queried[0]);
        assertEquals(1, products.size());
        assertEquals("1003", products.get(0).id);
        assertEquals(10490000, products.get(0).priceAmountMicros);
        assertEquals("EUR", products.get(0).currencyCode);

        // The first repay fails with 121004 while billing is not set to pay. The second gives
        // purchased and finished, both with code 0, and no onRepaymentFailed may appear.
        repayment.repay(new GPCRepaymentItem("1003"));
        await(() -> events.contains("onTransactionPurchaseFailed 121004"));
        BillingClient.paid = true;
        repayment.repay(new GPCRepaymentItem("1003"));
        await(() -> events.contains("onTransactionPurchaseFinished 0"));
        assertTrue(events.toString(), events.contains("onTransactionPurchasePurchased 0"));
        assertFalse(events.toString(), events.stream().anyMatch(event -> event.startsWith("onRepaymentFailed")));
    }
}

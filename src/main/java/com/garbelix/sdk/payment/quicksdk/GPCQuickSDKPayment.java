/*
 * Pays for a game item through QuickSDK, with an optional purchase-restriction check first. pay
 * fetches a web SSO token and runs the QuickSDK channel's PurchaseRestrictionProcessor; only an
 * unrestricted item, or a null rule, reaches payWithSdk. payWithSdk builds an OrderInfo with a
 * fresh CP order id, adds a callback to the static listeners list and starts Payment.pay. The
 * PayNotifier installed by init fans every QuickSDK result out to all listeners; each callback
 * acts only on its own order id and then removes itself, so init must run before any payment
 * result can arrive.
 */
package com.garbelix.sdk.payment.quicksdk;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenDefaultCompatProxy;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCCurrency;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCGatewayPayload;
import com.garbelix.sdk.payment.bean.GPCPaymentChannel;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestrictionRuleImposedOn;
import com.garbelix.sdk.payment.factory.GeneralPaymentFactory;
import com.garbelix.sdk.payment.general_iap.GPCGeneralPayResultListener;
import com.garbelix.sdk.payment.general_iap.GPCGeneralPayment;
import com.garbelix.sdk.payment.general_iap.service.GPCGeneralPayService;
import com.garbelix.sdk.payment.general_iap.service.PurchaseRestrictionProcessor;
import com.garbelix.sdk.payment.quicksdk.bean.GameInfo;
import com.garbelix.util.LogUtils;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.notifier.PayNotifier;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class GPCQuickSDKPayment extends GPCGeneralPayment implements QuickSDKUsing {

    private static final String TAG = "GPCQuickSDKPayment";
    /**
     * These hide the inherited fields of the same names; methods of this class read these copies,
     * which the constructors set.
     */
    protected GPCSSOTokenCompatProxy ssoTokenProxy;
    protected String userId;
    protected Activity activity;

    public GPCQuickSDKPayment(Activity activity, String userId, GPCSSOTokenCompatProxy proxy) {
        super(activity);
        this.userId = userId;
        this.activity = activity;
        ssoTokenProxy = proxy;
    }

    /**
     * Without a proxy, a GPCSSOTokenDefaultCompatProxy serves the token request in pay.
     */
    public GPCQuickSDKPayment(Activity activity, String userId) {
        super(activity);
        this.activity = activity;
        this.userId = userId;
        ssoTokenProxy = new GPCSSOTokenDefaultCompatProxy();
    }

    /**
     * Returns null; neither pay nor payWithSdk uses a general pay service.
     */
    @Override
    protected GPCGeneralPayService getGeneralPayService() {
        return null;
    }

    public void pay(
            final GameInfo gameInfo,
            final GPCGameItem item,
            final GPCPurchaseRestriction rule,
            final GPCPaymentPayload payload,
            final GPCGeneralPayResultListener listener) {
        // Failures use "129102" for the token and "129103" for the restriction request, each
        // wrapping the cause; a restriction ends the flow after listener.onRestriction, and in
        // none of these cases is payment started.
        if (rule != null) {
            ssoTokenProxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {
                @Override
                public void onComplete(@NonNull GPCException e, String ssoToken) {
                    if (e.isOccurred()) {
                        LogUtils.e(TAG, "request ssotoken error.");
                        listener.onFailed(GPCException.exception("129102", null, null, e));
                    } else {
                        PurchaseRestrictionProcessor processor = GeneralPaymentFactory.getPurchaseRestrictionProcessor(GPCPaymentChannel.QuickSDK.getType(), item, rule);
                        processor.process(ssoToken, currency, new PurchaseRestrictionProcessor.PaymentPurchaseRestrictionProcessResultListener() {
                            @Override
                            public void onFinished(GPCException e, GPCPurchaseRestrictionRuleImposedOn rule) {
                                if (e.isOccurred()) {
                                    LogUtils.e(TAG, "request Anti Addiction error.");
                                    listener.onFailed(GPCException.exception("129103", null, null, e));
                                } else if (rule != null && rule.getRuleType() != null) {
                                    LogUtils.d(TAG, "limited:" + rule.getRuleType().name() + "," + rule.getUsedQuote());
                                    listener.onRestriction(rule);
                                } else {
                                    LogUtils.d(TAG, "unlimited pay item");
                                    payWithSdk(gameInfo, item, payload, listener);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            payWithSdk(gameInfo, item, payload, listener);
        }
    }

    private void payWithSdk(
            GameInfo gameInfo,
            final GPCGameItem item,
            GPCPaymentPayload paymentPayload,
            final GPCGeneralPayResultListener listener
    ) {

        // In compliance review no order is built and QuickSDK is not called; the mock dialog
        // reports to listener.
        if (GPCConfigurationManager.sharedInstance().configuration().inComplianceReview()) {
            Log.e(TAG, "合规性审查中，进行模拟支付");
            showMockPaymentDialog(item, paymentPayload, listener);
        } else {
            final OrderInfo order = buildOrderInfo(item, paymentPayload);
            // null means building the order threw; reported as "129101" before any callback is
            // registered.
            if (order == null) {
                listener.onFailed(GPCException.exception("129101"));
                return;
            }
            // Registered before Payment.pay so a result delivered during the call is not missed.
            // Every callback sees every order's result, so the cpOrderId check keeps other orders
            // away from this listener; the callback stays in the list until its own order reports.
            addListener(new SdkPayCallback() {
                @Override
                public void onSuccess(String channelOrderId, String cpOrderId, String extraParam) {
                    if (!cpOrderId.equals(order.getCpOrderID())) {
                        return;
                    }
                    listener.onSuccess();
                    removeListener(this);
                }

                @Override
                public void onFailed(String cpOrderId, String message, String trace) {
                    // Logged before the id check, so another order's failure is logged once per
                    // waiting callback.
                    LogUtils.e(TAG, "cpOrderID:" + cpOrderId + ", message:" + message + ", trace:" + trace);
                    if (!cpOrderId.equals(order.getCpOrderID())) {
                        return;
                    }
                    // QuickSDK's message and trace are only logged; listener gets the fixed code
                    // "129104", and "129105" on cancel.
                    listener.onFailed(GPCException.exception("129104"));
                    removeListener(this);
                }

                @Override
                public void onCancel(String cpOrderId) {
                    if (!cpOrderId.equals(order.getCpOrderID())) {
                        return;
                    }
                    listener.onFailed(GPCException.exception("129105"));
                    removeListener(this);
                }
            });
            // gameInfo must be non-null, as its role info is read here and sent with the order.
            Payment.getInstance().pay(activity, order, gameInfo.getGameRoleInfo());
        }

    }

    /**
     * Returns null when anything in the try throws; e.g. a formatted price that is not a plain
     * number makes Double.valueOf throw, which is logged and swallowed. A price of "6.00" becomes
     * 6.0 for both price and amount, matching the count of 1.
     */
    private OrderInfo buildOrderInfo(GPCGameItem item, GPCPaymentPayload paymentPayload) {
        OrderInfo orderInfo = new OrderInfo();
        // The id is the 14-digit yyyyMMddHHmmss time, the game id, then a random UUID with its
        // four dashes removed (32 hex characters), so two orders in the same second still differ.
        orderInfo.setCpOrderID(
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(System.currentTimeMillis())
                        + GPCConfigurationManager.sharedInstance().configuration().getGameId()
                        + UUID.randomUUID().toString().replace("-", "")); // 订单号.
        orderInfo.setGoodsName(item.getTitle()); // 商品名称.
        orderInfo.setCount(1); // 商品数量.
        // Changes the caller's item before the try, so RMB stays set even when building fails.
        item.getPurchase().setCurrency(GPCCurrency.Currency.RMB);
        try {
            double price = Double.valueOf(item.getPurchase().getFormattedPrice());
            orderInfo.setPrice(price); // 商品价格.
            orderInfo.setAmount(price);
            orderInfo.setGoodsID("" + item.getId()); // 商品ID.
            orderInfo.setGoodsDesc(item.getTitle()); // 商品描述.
            // Extras carry user, game, item and quantity 1 beside the gateway payload, and are
            // stored as one JSON string.
            JSONObject extrasParam = new JSONObject();
            extrasParam.put("u_id", userId);
            extrasParam.put("game_id", GPCConfigurationManager.sharedInstance().configuration().getGameId());
            extrasParam.put("item_id", "" + item.getId());
            extrasParam.put("quantity", 1);
            extrasParam.put("payload", GPCGatewayPayload.generateInAppItemPayload(userId, GPCSDKConstant.OrderType.NORMAL, "", paymentPayload));
            orderInfo.setExtrasParams(extrasParam.toString()); // 游戏内部使用的参数.
            return orderInfo;
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return null;
    }

    /**
     * Mirrors PayNotifier's three results; each method receives the CP order id so a callback can
     * match its own order.
     */
    private interface SdkPayCallback {
        void onSuccess(String channelOrderId, String cpOrderId, String extraParam);

        void onFailed(String cpOrderId, String message, String trace);

        void onCancel(String orderId);
    }

    /**
     * Shared by every instance and the notifier from init; holds one callback per payment still
     * awaiting its result.
     */
    static List<SdkPayCallback> listeners = new ArrayList<SdkPayCallback>();

    /**
     * payWithSdk does not call this; without it, registered callbacks are never notified.
     */
    public static void init() {
        // Callbacks remove themselves while being notified, so iterate over a copy.
        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String channelOrderId, String cpOrderId, String extra) {
                Log.d(TAG, "Success:" + channelOrderId + "," + cpOrderId + "," + extra);
                for (SdkPayCallback l : new ArrayList<SdkPayCallback>(listeners)) {
                    l.onSuccess(channelOrderId, cpOrderId, extra);
                }
            }

            @Override
            public void onCancel(String cpOrderId) {
                Log.d(TAG, "Cancel:" + cpOrderId);
                for (SdkPayCallback l : new ArrayList<SdkPayCallback>(listeners)) {
                    l.onCancel(cpOrderId);
                }
            }

            @Override
            public void onFailed(String cpOrderId, String message, String trace) {
                Log.d(TAG, "Failed:" + cpOrderId + "," + message + "," + trace);
                for (SdkPayCallback l : new ArrayList<SdkPayCallback>(listeners)) {
                    l.onFailed(cpOrderId, message, trace);
                }
            }
        });
    }

    private static void addListener(SdkPayCallback callback) {
        listeners.add(callback);
    }

    /**
     * remove matches by equals, which for these anonymous callbacks is identity, so only that
     * exact object is removed.
     */
    private static void removeListener(SdkPayCallback callback) {
        listeners.remove(callback);
    }


}

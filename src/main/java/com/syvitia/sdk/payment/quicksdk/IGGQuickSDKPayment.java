/*
 * Runs a purchase through the QuickSDK channel: pay optionally checks a purchase restriction, then
 * startPayment either shows a mock dialog during compliance review or builds an OrderInfo and
 * hands it to QuickSDK. Results come back through one static PayNotifier installed by init, which
 * fans each event out to the static callbacks list. Each pending payment registers a PayCallback
 * that reacts only to its own cp order ID and then removes itself. The callbacks are invoked only
 * from the notifier that init installs, so init must run before payments if listeners are to hear
 * results.
 */
package com.syvitia.sdk.payment.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGCurrency;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGGatewayPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.general_iap.IGGGeneralPayResultListener;
import com.syvitia.sdk.payment.general_iap.IGGGeneralPayment;
import com.syvitia.sdk.payment.general_iap.service.PurchaseRestrictionProcessor;
import com.syvitia.sdk.payment.quicksdk.bean.GameInfo;
import com.syvitia.sdk.payment.utils.factory.GeneralPaymentFactory;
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

/**
 * 通过QuickSDK渠道支付
 */
public class IGGQuickSDKPayment extends IGGGeneralPayment implements QuickSDKUsing {
    private static final String TAG = "IGGQuickSDKPayment";

    private Activity activity;
    private String userId;

    public IGGQuickSDKPayment(Activity activity, String userId) {
        super(activity);
        this.activity = activity;
        this.userId = userId;
    }

    /**
     * 支付购买
     *
     * @param gameItem 商品
     */
    public void pay(final GameInfo gameInfo, final IGGGameItem gameItem, final IGGPurchaseRestriction limit, final IGGPaymentPayload payload, final IGGGeneralPayResultListener listener) {
        // A restriction check runs only when a limit is given; a null limit goes straight to
        // payment.
        if (limit != null) {
            // The processor is chosen from the configured game ID, the current session's IGG ID,
            // the item and the limit, so a session must already exist here.
            PurchaseRestrictionProcessor purchaseRestrictionProcessor = GeneralPaymentFactory.getPurchaseRestrictionProcessor(IGGConfigurationManager.sharedInstance().configuration().getGameId(), IGGSessionManager.sharedInstance().currentSession().getIGGId(), gameItem, limit);
            purchaseRestrictionProcessor.process(new PurchaseRestrictionProcessor.PaymentPurchaseRestrictionProcessResultListener() {
                @Override
                public void onFinished(IGGException exception, int state) {
                    // An error during the check is reported as -5; otherwise state 1 lets the
                    // purchase proceed and any other state is passed to the listener unchanged as
                    // the result code.
                    if (exception.isOccurred()) {
                        listener.onFinish(-5);
                    } else {
                        if (state != 1) {
                            listener.onFinish(state);
                        } else {
                            startPayment(gameInfo, gameItem, payload, listener);
                        }
                    }
                }
            });
        } else {
            startPayment(gameInfo, gameItem, payload, listener);
        }
    }

    private void startPayment(final GameInfo gameInfo, final IGGGameItem gameItem, IGGPaymentPayload payload, final IGGGeneralPayResultListener listener) {

        // During compliance review no QuickSDK order is built; the mock dialog reports to the same
        // listener instead.
        boolean inComplianceReview = IGGConfigurationManager.sharedInstance().configuration().inComplianceReview();
        //这里获取订单信息组装订单信息
        if(inComplianceReview){
            Log.e(TAG,"合规性审查中，进行模拟支付");
            showMockPaymentDialog(gameItem, payload, listener);
            return;
        }
        // buildOrderInfo returns null when the price cannot be parsed or the extras JSON cannot be
        // built, which the listener sees as -1.
        final OrderInfo orderInfo = buildOrderInfo(gameItem, payload);
        if (orderInfo == null){
            listener.onFinish(-1);
            return;
        }
        // The callback is registered before pay is called so that a result delivered during or
        // right after pay already finds it in the list.
        addCallback(new PayCallback() {

            @Override
            public void onSuccess(String sdkOrderId, String cpOrderId, String extra) {
                // Every callback receives every notifier event, so comparing against this order's
                // cp order ID keeps concurrent payments apart; only the matching callback reports
                // and removes itself. Codes: 1 success, 2 cancel, -1 failure.
                if (!cpOrderId.equals(orderInfo.getCpOrderID()))
                    return;
                listener.onFinish(1);
                removeCallback(this);
            }

            @Override
            public void onCancel(String cpOrderId) {
                if (!cpOrderId.equals(orderInfo.getCpOrderID()))
                    return;
                listener.onFinish(2);
                removeCallback(this);
            }

            @Override
            public void onFailed(String cpOrderId, String sdkOrderId, String err) {
                if (!cpOrderId.equals(orderInfo.getCpOrderID()))
                    return;
                listener.onFinish(-1);
                removeCallback(this);
            }

        });

        Payment.getInstance().pay(activity, orderInfo,gameInfo.getGameRoleInfo());
    }

    /**
     * 组装订单信息
     */
    private OrderInfo buildOrderInfo(IGGGameItem gameItem, IGGPaymentPayload payload) {
        OrderInfo orderInfo = new OrderInfo();
        // The order number is a 14-digit local timestamp, then the game ID, then a UUID with
        // dashes removed (32 hex digits); with game ID "1001" that is 14 + 4 + 32 = 50 characters.
        String gmtCreate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(System.currentTimeMillis());
        String orderNo = gmtCreate + IGGConfigurationManager.sharedInstance().configuration().getGameId() + UUID.randomUUID().toString().replace("-","");
        orderInfo.setCpOrderID(orderNo);
        orderInfo.setGoodsName(gameItem.getTitle());
        orderInfo.setCount(1);
        // This sets the currency on the caller's item object itself, before the price is read.
        gameItem.getPurchase().setCurrency(IGGCurrency.Currency.RMB);
        try {
            // The formatted price must be a plain number such as "6.00", which becomes 6.0 for
            // both price and amount; text with a currency sign throws and the catch below returns
            // null.
            double priceFen = Double.valueOf(gameItem.getPurchase().getFormattedPrice());
            orderInfo.setPrice(priceFen);
            orderInfo.setAmount(priceFen);
            orderInfo.setGoodsID(gameItem.getId() + "");
            orderInfo.setGoodsDesc(gameItem.getTitle());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("u_id", userId);
            jsonObject.put("game_id", IGGConfigurationManager.sharedInstance().configuration().getGameId());
            jsonObject.put("item_id", gameItem.getId() + "");
            jsonObject.put("quantity", 1);
            // The gateway payload is built as a NORMAL order with an empty third argument and the
            // caller's payload, then nested as a string inside the extras JSON.
            String orderPayload = IGGGatewayPayload.generateInAppItemPayload(userId, IGGSDKConstant.OrderType.NORMAL,"",payload);
            jsonObject.put("payload", orderPayload);
            orderInfo.setExtrasParams(jsonObject.toString());
        }catch (Exception e){
            Log.e(TAG,"",e);
            return null;
        }

        return orderInfo;
    }

    public static void init(){
        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String sdkOrderId, String cpOrderId, String extrasParams) {
                Log.d(TAG,"Success:"+sdkOrderId+","+cpOrderId+","+extrasParams);
                // 回调中会移除自身，遍历副本
                for (PayCallback callback : new ArrayList<>(callbacks)) {
                    callback.onSuccess(sdkOrderId, cpOrderId, extrasParams);
                }
            }

            @Override
            public void onCancel(String cpOrderId) {
                Log.d(TAG,"Cancel:"+cpOrderId);
                // Iterated over a copy for the same reason as in onSuccess.
                for (PayCallback callback : new ArrayList<>(callbacks)) {
                    callback.onCancel(cpOrderId);
                }
            }

            @Override
            public void onFailed(String cpOrderId, String sdkOrderId, String errMsg) {
                Log.d(TAG,"Failed:"+cpOrderId+","+sdkOrderId+","+errMsg);
                for (PayCallback callback : new ArrayList<>(callbacks)) {
                    callback.onFailed(cpOrderId, sdkOrderId, errMsg);
                }
            }
        });
    }

    /**
     * Shared by all instances; an entry leaves the list only when an event carrying its cp order
     * ID arrives.
     */
    static List<PayCallback> callbacks = new ArrayList<>();

    private static void addCallback(PayCallback callback) {
        callbacks.add(callback);
    }

    private static void removeCallback(PayCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Mirrors the PayNotifier methods and their argument order; note that onFailed takes the cp
     * order ID first.
     */
    private interface PayCallback {

        void onSuccess(String sdkOrderId, String cpOrderId, String extra);

        void onCancel(String cpOrderId);

        void onFailed(String cpOrderId, String sdkOrderId, String err);
    }

}

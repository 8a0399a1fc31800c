/*
 * Connects an Android payment SDK to the Cocos JavaScript game. It prepares the GPCPayment object,
 * loads the shop item list, hands that list to the game as JSON and runs purchases. Callers use
 * sharedInstance and then init, which builds GPCPayment from the current session. The SDK then
 * calls onIGGPurchasePreparingFinished, which sets paymentReady, notifies the game and loads
 * items; the load callbacks fill the static shopGameItems and push JSON to
 * window.onIggGetShopItems. buyShopItem looks up an id in that list and calls pay, which checks
 * readiness and purchase limits before starting the flow. Outcomes return through the listener as
 * activity message keys or a window.onPaySuccess call on the GL thread.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.garbelix.sdk.GPCSDK;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.GPCPayment;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseLimitation;
import com.garbelix.sdk.payment.service.GPCPaymentDeliveryState;

import java.text.DecimalFormat;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class GooglePlayPayHelper {
    /**
     * Created lazily by sharedInstance; init returns this same field rather than this.
     */
    private static GooglePlayPayHelper sInstance;
    private static final String TAG = "JS-GooglePlayPayHelper";
    /**
     * Static and set by init, then used by every callback for showMsg and runOnGLThread, so init
     * must run before any SDK callback arrives.
     */
    private static AppActivity appActivity;

    /**
     * Created in initPay and set to null in onDestroy; every other method that touches it expects
     * init to have run first.
     */
    private GPCPayment payment;

    /**
     * Written only by onIGGPurchasePreparingFinished; it gates pay and picks the price source in
     * loadItems.
     */
    private boolean paymentReady = false;

    /**
     * Holds the last list from either load callback, fresh or cached; it stays null until the
     * first load, which buyShopItem checks for.
     */
    public static List<GPCGameItem> shopGameItems;

    /**
     * The JSON object text last sent to the game, rebuilt from scratch on each send.
     */
    public static String shopGameItemsForGame;

    private GooglePlayPayHelper() {

    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static GooglePlayPayHelper sharedInstance() {
        if (sInstance == null) {
            sInstance = new GooglePlayPayHelper();
        }
        return sInstance;
    }

    /**
     * Only stores the activity and starts payment setup; items load later, once the preparing
     * callback fires.
     */
    public GooglePlayPayHelper init(AppActivity activity) {
        appActivity=activity;
        initPay(activity);
        return sInstance;
    }

    /**
     * Passes the activity result on so the payment object can finish a purchase flow, and returns
     * whatever that object reports.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return payment.onActivityResult(requestCode, resultCode, data);
    }


    public void onDestroy() {
        payment.destroy();
        payment = null;
    }

    private void initPay( AppActivity activity) {
        Log.d(TAG, "初始化支付模块");

        GPCSDK sdkCore = GPCSDK.kungfu();
        // The third argument comes from the current session's getIGGId, so a session must exist
        // before init.
        this.payment = new GPCPayment(activity, sdkCore.getGameId(), GPCSessionManager.sharedInstance().currentSession().getIGGId(), false); //在第二个參數位置輸入遊戲對應的遊戲ID
        // The listener sends each SDK callback to a private handler and keeps only the arguments
        // that handler uses.
        this.payment.initialize(new GPCPayment.GPCPurchaseListener() {
            @Override
            public void onGPCPurchasePreparingFinished(GPCException error) {
                onIGGPurchasePreparingFinished(error);
            }

            @Override
            public void onGPCPurchaseStartingFinished(GPCException error) {
                onIGGPurchaseStartingFinished(error);
            }

            @Override
            public void onGPCSubscriptionShouldMakeRecurringPaymentsInstead(GPCGameItem iggGameItem) {
                onIGGSubscriptionShouldMakeRecurringPaymentsInstead(iggGameItem);
            }

            @Override
            public void onGPCPurchaseFinished(GPCException error, GPCPaymentClientPurchase purchase, GPCPaymentGatewayResult gatewayResult) {
                // The error and client purchase are dropped; delivery is judged from gatewayResult
                // alone.
                onIGGPurchaseFinished(gatewayResult);
            }

            @Override
            public void onGPCPurchaseFailed(GPCException error, GPCPayment.GPCPurchaseFailureType failureType, GPCPaymentClientPurchase purchase) {
                // Only the failure type is passed on; the error and purchase are not used.
                onIGGPurchaseFailed(failureType);
            }

            @Override
            public void OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(GPCException error, String thirdPlatformOrderId) {
                // This case is only logged and the player sees no message.
                Log.d(TAG,"购买尚未完成，请勿重复购买商品。");
            }
        });
    }

    private void loadItems(boolean getThirdPlatormPrice) {

        // The flag decides whether the loaded items carry store prices or the backend prices;
        // loadItems() sets it from paymentReady.
        this.payment.setGetThirdPlatormPrice(getThirdPlatormPrice);

        this.payment.loadItems("android", new GPCPayment.GPCPaymentItemsListener() {
            @Override
            public void onPaymentItemsLoadFinished(GPCException exception, List<GPCGameItem> items) {
                Log.d(TAG,"获取商品列表成功，回传到游戏端");

                // The exception is ignored, so the game receives the list the same way whether or
                // not an error was reported.
                shopGameItems = items;

                sendItemsToGame();
            }

            @Override
            public void onLoadCachePaymentItemsFinished(List<GPCGameItem> items) {
                Log.d(TAG,"获取商品列表失败，使用缓存商品列表回传到游戏端");

                // The cached list replaces the shared one exactly as a fresh list would, and the
                // game cannot tell the two apart.
                shopGameItems = items;

                sendItemsToGame();
            }
        });
    }

    //商品信息回传游戏端
    private void sendItemsToGame() {
        // An empty list sends nothing, so the game keeps whatever it last received.
        if (shopGameItems.size()==0){
            return;
        }
        // The JSON is assembled by hand as an object keyed by item id, for example
        // {"101":{...},"102":{...}}, with each value serialized by Gson.
        shopGameItemsForGame ="{";
        for (int i = 0; i<shopGameItems.size(); i++){
            // The amount is in micros, so dividing by 1000000 gives the price, e.g. 4990000
            // becomes "4.99".
            long priceInt = shopGameItems.get(i).getPurchase().getGooglePlayPriceAmountMicros();
            String price = formatPrice(priceInt,1000000);
            // The same id string is used as the object key and stored in the item through
            // setItemId.
            String itemId = String.valueOf(shopGameItems.get(i).getId());
            ShopItemForGame shopItem = new ShopItemForGame();

            shopItem.setAssociatedSubscriptionItemId(String.valueOf(shopGameItems.get(i).getAssociatedSubscriptionItemId()));
            shopItem.setTitle(shopGameItems.get(i).getTitle());
            shopItem.setCategory(String.valueOf(shopGameItems.get(i).getCategory()));
            shopItem.setCreditRate(String.valueOf(shopGameItems.get(i).getCreditRate()));
            shopItem.setFlag(String.valueOf(shopGameItems.get(i).getFlag()));
            shopItem.setFreePoint(String.valueOf(shopGameItems.get(i).getFreePoints()));
            shopItem.setItemId(String.valueOf(shopGameItems.get(i).getId()));
            shopItem.setPoint(String.valueOf(shopGameItems.get(i).getPoint()));
            shopItem.setCurrency(shopGameItems.get(i).getPurchase().getThirdPlatformPriceCurrencyCode());
            shopItem.setPrice(price);
            shopItem.setShowText(shopGameItems.get(i).getPurchase().getThirdPlatformCurrencyPrice());
            shopItem.setItemType(String.valueOf(shopGameItems.get(i).getType()));

            // Depends on GsonUtil.gson having been assigned, because that field has no
            // initializer.
            String shopJson = GsonUtil.gson.toJson(shopItem);

            // Writes the entry as a quoted key, a colon and the raw item JSON, e.g.
            // "101":{"title":...}.
            shopGameItemsForGame += String.format("\"%s\":%s",itemId,shopJson);
            // A comma follows every entry except the last, so with three items commas come after
            // indexes 0 and 1 only.
            if (shopGameItems.size()-1!=i){
                shopGameItemsForGame += ",";
            }
        }

        shopGameItemsForGame += "}";

        Log.d(TAG,"转移结果:"+shopGameItemsForGame);


        // The JS call is queued on the GL thread, where the Cocos JavaScript engine runs.
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                //转义反斜杠和单引号，使JSON作为JS单引号字符串原样传入
                String escapedJson = shopGameItemsForGame.replace("\\", "\\\\").replace("'", "\\'");
                // The escaped JSON becomes a single-quoted JS string argument, so the game
                // receives text and has to parse it.
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.onIggGetShopItems('%s');",escapedJson));
            }
        });
    }


    //金额转换
    public String formatPrice(long price,int divisor){
        // The "0.00" pattern always prints two decimals, so 5000000 micros gives "5.00" and
        // 1990000 gives "1.99".
        DecimalFormat df=new DecimalFormat("0.00");//设置保留位数
        // Float division means a divisor of 0 gives infinity rather than an exception.
        float tranPrice = (float)price/divisor;

        return df.format(tranPrice);
    }

    //购买商品
    public void buyShopItem(int item){
        // Null until the first item load finishes, so a purchase attempted before that only logs.
        if (shopGameItems ==null){
            Log.d(TAG,"查不到商品");
            return;
        }

        if (shopGameItems.size()==0){//商品列表为空
            Log.d(TAG,"商品列表为空");
            return;
        }
        Log.d(TAG,"尝试购买1");
        // A linear search on id in which the first match wins; when no item matches, nothing
        // happens and no message is shown.
        for (int i=0; i<shopGameItems.size();i++){

            int itemId = shopGameItems.get(i).getId();

            if (itemId == item) {
                // The payload is built at purchase time, so it carries the activity's current
                // characterId and serverId.
                pay(shopGameItems.get(i), createPayload());
                break;
            }
        }
    }

    //開始購買流程
    public void pay(GPCGameItem item, GPCPaymentPayload payload){
        Log.d(TAG,"尝试购买2");
        // When preparation failed, the player sees charge.noWholeItem instead of a purchase.
        if (paymentReady == true) {
            Log.d(TAG,"尝试购买3");
            // The limitation is checked in the order Both, Device, User, and any match shows its
            // message and stops the purchase.
            if(this.payment.getPurchaseLimit()==GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationBoth.getValue()) {
                //限制用户和设备
                appActivity.showMsg("platform.limitAccountDevice");
                return;
            } else  if(this.payment.getPurchaseLimit()==GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationDevice.getValue()) {
                //限制设备Device
                appActivity.showMsg("platform.limitDevice");
                return;
            } else if(this.payment.getPurchaseLimit()==GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationUser.getValue()) {
                //限制用户User
                appActivity.showMsg("platform.limitAccount");
                return;
            }
            Log.d(TAG,"尝试购买4");
            if (this.payment.getPurchaseLimit()==GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationNone.getValue()) {
                // Only the None value reaches here; type 2 items start a subscription and all
                // others a one-time pay, both with the id as a string.
                Log.d(TAG,"尝试购买5");
                //没有限制
                if (item.getType() == 2) {
                    //Start the payment flow of the subscription product.
                    this.payment.subscribeTo(String.valueOf(item.getId()), payload);
                } else {
                    Log.d(TAG,"尝试购买6");
                    //Start the payment flow of the product.
                    this.payment.pay(String.valueOf(item.getId()), payload);
                }
            }
        } else {
            //支付模块不可用
            appActivity.showMsg("charge.noWholeItem");
            return;
        }
    }

    //开始支付前创建支付参数
    private GPCPaymentPayload createPayload() {
        //开始付款流程前把玩家信息放入支付参数里。
        Log.d(TAG,"支付参数serverId:"+appActivity.serverId);
        Log.d(TAG,"支付参数characterId:"+appActivity.characterId);
        // Arguments go in the order characterId then serverId.
        return new GPCPaymentPayload(appActivity.characterId, appActivity.serverId);
    }

    /**
     * Each failure type maps to one message key, except gateway failures, which are only logged
     * and show the player nothing.
     */
    private void onIGGPurchaseFailed(GPCPayment.GPCPurchaseFailureType type){
        if (type == GPCPayment.GPCPurchaseFailureType.IGG_GATEWAY){
            Log.d(TAG,"支付失败:"+GPCPayment.GPCPurchaseFailureType.IGG_GATEWAY);
        }else if(type==GPCPayment.GPCPurchaseFailureType.IAB_PURCHASE){//为购买商品的流程中由 Google IAB API 所拋出的错误。
            appActivity.showMsg("platform.orderFailed");
        }else if(type == GPCPayment.GPCPurchaseFailureType.IAB_CANCELED){//用户取消购买商品订单
            appActivity.showMsg("platform.userCanceledOrder");
        }else{
            appActivity.showMsg("common.unknown");
        }
    }

    /**
     * Only logs; the game is not told.
     */
    public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(GPCGameItem item){
        Log.d(TAG,"Use inapp instead of subscription!");
    }


    /**
     *
     * 支付完成。
     * @param gatewayResult 支付网关返回的结果，可能为null
     */
    private void onIGGPurchaseFinished(GPCPaymentGatewayResult gatewayResult){

        Log.d(TAG, "支付完成.onIGGPurchaseFinished");

        // A null result is silently ignored.
        if (gatewayResult != null) {
            GPCPaymentDeliveryState deliveryState = gatewayResult.deliveryState();

            switch (deliveryState) {
                case DELIVERED:
                // DELIVERED and REQUEST_ACK are both treated as a completed delivery.
                case REQUEST_ACK:
                    //商品交付完成.
                    String strIGGID = gatewayResult.getIGGID();

                    // A result carrying a different id from the current session's is not reported
                    // to the game; a null id is accepted as a match.
                    if (strIGGID != null && !TextUtils.equals(strIGGID, GPCSessionManager.sharedInstance().currentSession().getIGGId())) {
                        Log.d(TAG, "支付成功,但不是此IGGID:"+strIGGID);
                        break;
                    }

                    Log.d(TAG, "支付成功");
                    //商品交付完成,上传支付成功到游戏
                    appActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // The format has no arguments, so the game receives a plain
                            // window.onPaySuccess() call with no purchase details.
                            Cocos2dxJavascriptJavaBridge.evalString(String.format("window.onPaySuccess();"));
                        }
                    });
                    break;

                // Processing and pending states are only logged, so the game hears nothing until a
                // later delivered result.
                case PROCESSING:
                    //商品交付过程中.
                    Log.d(TAG,"onIGGPurchaseFinished.PROCESSING");
                    break;

                case PENDING_DELIVER:
                    //商品待交付.
                    Log.d(TAG,"onIGGPurchaseFinished.PENDING_DELIVER");
                    break;

                default:
                    break;
            }
        }
    }


    /**
     *
     * 支付未成功。
     * @param error GPCPayment物件产生的错误
     */
    private void onIGGPurchaseStartingFinished(GPCException error){

        Log.d(TAG, "onIGGPurchaseStartingFinished 支付未成功");
        // With no error, only the log line above runs.
        if (error.isOccurred()){
            String errorCode = error.getCode();
            // Codes are compared as strings, and any code not listed falls through to
            // common.unknown along with the code itself.
            if (TextUtils.equals(errorCode, "120305")){
                //支付错误信息，已购买过该订阅商品
                appActivity.showMsg("platform.payErrorForHasSubscribed");
                return;
            }

            if (TextUtils.equals(errorCode, "120303")){
                //支付错误信息，支付不可用
                appActivity.showMsg("platform.payErrorForPaymentNotAvailable");
                return;
            }

            if (TextUtils.equals(errorCode, "120304")){
                //支付错误信息，前一个购买过程尚未完成
                appActivity.showMsg("platform.payErrorForLastTask");
                return;
            }
            appActivity.showMsgWithCode("common.unknown",errorCode);
        }
    }

    /**
     *
     * 支付模组初始化完成。
     *  在此函数会得知支付模组是否能用，然后加载商品列表。
     * @param error GPCPayment 物件产生的错误
     */
    private void onIGGPurchasePreparingFinished(GPCException error) {
        Log.d(TAG, "支付模块初始化完成");
        // Success and failure both notify the game and load items; the outcome changes only which
        // prices are loaded.
        if (error.isOccurred()) {
            paymentReady = false;
            Log.d(TAG, "onIGGPurchasePreparingFinished error: " + error.getCode());
        } else {
            paymentReady = true;
        }
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The notification carries no readiness value.
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.onIGGPurchasePreparingFinished();"));
            }
        });

        // Runs after paymentReady is set, so the price source chosen below matches the preparation
        // result.
        loadItems();
    }

    /**
     *
     * 取得商品价格列表：支付模块可用时使用谷歌的价格，否则使用IGG后台的价格
     */
    public void loadItems(){
        Log.d(TAG,"获取商品列表");
        // For example, a failed preparation leaves paymentReady false and loads items without
        // store prices, using loadItems(false).
        if (!paymentReady) {//初始化有问题时
            Log.d(TAG,"使用 IGG 后台配置的商品价格列表");
            loadItems(false);
        } else {
            Log.d(TAG,"使用谷歌的商品价格列表");
            loadItems(true);
        }
    }
}

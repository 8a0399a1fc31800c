/*
 * Runs an Alipay purchase for a game item, optionally gated by a purchase-restriction check, and
 * reports an integer state to an IGGGeneralPayResultListener. Each pay overload asks
 * GeneralPaymentFactory for a processor keyed by game id, the current session's IGG id and the
 * item. The processor checks the restriction asynchronously, and payWithAlipay runs only once the
 * check allows the purchase; with no restriction, pay goes straight to payWithAlipay.
 * payWithAlipay either shows the inherited mock payment dialog during compliance review or starts
 * an IGGAliPay payment.
 */
package com.syvitia.sdk.payment.general_iap;

import android.app.Activity;
import android.util.Log;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseRestriction;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.general.alipay.IGGAliPay;
import com.syvitia.sdk.payment.general_iap.service.PaymentPurchaseRestrictionProcessor;
import com.syvitia.sdk.payment.general_iap.service.PurchaseRestrictionProcessor;
import com.syvitia.sdk.payment.utils.factory.GeneralPaymentFactory;

/**
 * Uses the activity field and the mock dialog inherited from IGGGeneralPayment.
 */
public class IGGAlipayPayment extends IGGGeneralPayment {
    private static final String TAG = "IGGAlipayPayment";

    public IGGAlipayPayment(Activity activity) {
        super(activity);
    }

    /**
     * 执行支付宝支付
     *
     * @param gameItem            商品信息
     * @param restriction         商品限制
     * @param payload             游戏自定义字符串
     * @param payResultListener   支付回调
     */
    @Deprecated
    public void pay(final IGGGameItem gameItem, final IGGPaymentPurchaseRestriction restriction,
                    final IGGPaymentPayload payload,
                    final IGGGeneralPayResultListener payResultListener) {

        final IGGGeneralPayResultListener listener = payResultListener;
        // A null restriction skips the check, and the item is paid for with no limit applied.
        if (restriction != null) {
            // This older processor takes only the item id, not the whole item.
            PaymentPurchaseRestrictionProcessor processor = GeneralPaymentFactory.getPaymentPurchaseRestrictionProcessor(
                    IGGConfigurationManager.sharedInstance().configuration().getGameId(),
                    IGGSessionManager.sharedInstance().currentSession().getIGGId(),
                    gameItem.getId(),
                    restriction);
            processor.process(new PaymentPurchaseRestrictionProcessor.PaymentPurchaseRestrictionProcessResultListener() {
                @Override
                public void onFinished(IGGException exception, int result) {
                    // A failed check reports -5 and returns, so no payment starts.
                    if(exception.isOccurred()){
                        listener.onFinish(-5);
                        return;
                    }
                    // Any positive result, for example 3, means the restriction blocks the
                    // purchase and is reported as -2. Zero or a negative value lets the payment go
                    // ahead.
                    if(result > 0 ) {
                        listener.onFinish(-2);
                    }else if(result <= 0){
                        IGGAlipayPayment.this.payWithAlipay(gameItem, payload, payResultListener);
                    }
                }
            });
        } else {
            payWithAlipay(gameItem, payload, payResultListener);
        }
    }

    /**
     * 执行支付宝支付
     *
     * @param gameItem            商品信息
     * @param restriction         商品限制
     * @param payload             游戏自定义字符串
     * @param payResultListener   支付回调
     */
    public void pay(final IGGGameItem gameItem, final IGGPurchaseRestriction restriction,
                    final IGGPaymentPayload payload,
                    final IGGGeneralPayResultListener payResultListener) {

        final IGGGeneralPayResultListener listener = payResultListener;
        if (restriction != null) {
            PurchaseRestrictionProcessor processor = GeneralPaymentFactory.getPurchaseRestrictionProcessor(
                    IGGConfigurationManager.sharedInstance().configuration().getGameId(),
                    IGGSessionManager.sharedInstance().currentSession().getIGGId(),
                    gameItem,
                    restriction);
            processor.process(new PurchaseRestrictionProcessor.PaymentPurchaseRestrictionProcessResultListener() {
                @Override
                public void onFinished(IGGException exception, int result) {
                    if(exception.isOccurred()){
                        listener.onFinish(-5);
                        return;
                    }

                    // Only 1 means allowed. Any other result, for example 0 or -3, is passed to
                    // the listener unchanged as the final state, so callers must read restriction
                    // codes as well as payment codes.
                    if(result != 1) {
                        listener.onFinish(result);
                    }else{
                        IGGAlipayPayment.this.payWithAlipay(gameItem, payload, payResultListener);
                    }
                }
            });
        } else {
            payWithAlipay(gameItem, payload, payResultListener);
        }
    }

    /**
     * 使用支付宝支付
     * @param gameItem
     * @param payload
     * @param payResultListener
     */
    protected void payWithAlipay(final IGGGameItem gameItem,
                    final IGGPaymentPayload payload,
                    final IGGGeneralPayResultListener payResultListener){
        final IGGGeneralPayResultListener listener = payResultListener;
        // During compliance review the real Alipay call is replaced by the mock dialog, which
        // reports 1 or -1 after confirming and 2 on cancel through the same listener.
        if (IGGConfigurationManager.sharedInstance().configuration().inComplianceReview()) {
            // 合规性审查中，进行模拟支付
            Log.e(TAG, "合规性审查中，进行模拟支付");
            showMockPaymentDialog(gameItem, payload, listener);
            return;
        }
        // 不处于合规性审查期，使用正常支付流程
        IGGAliPay pay = new IGGAliPay(activity, IGGSessionManager.sharedInstance().currentSession().getIGGId());
        // The IGGPayResult is ignored; only whether the exception is empty decides between 1 and
        // -1.
        pay.pay(gameItem, payload, new IGGPayResultListener() {
            @Override
            public void onPayFinish(IGGException e, IGGPayResult result) {
                // With a null listener the outcome is simply dropped.
                if (listener != null) {
                    if (e.isNone()) {
                        listener.onFinish(1);
                    } else {
                        listener.onFinish(-1);
                    }
                }
            }

        });
    }


    /**
     * 销毁掉通用支付
     */
    public void destroy(){
    }



}

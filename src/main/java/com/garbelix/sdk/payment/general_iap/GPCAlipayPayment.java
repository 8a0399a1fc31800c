/*
 * Runs an Alipay purchase, normal or Huabei, or a QR-code request, after an optional
 * purchase-restriction check. restrictionProccess first obtains a web SSO token and then asks a
 * restriction processor for the channel. It ends by calling OnRestrictionProccess with true, after
 * the listener has already been told of a failure or a restriction, or with false to let the
 * purchase go ahead. A null restriction skips the check entirely. While the configuration is in
 * compliance review, the Approval channel is checked and a mock payment dialog replaces the real
 * payment.
 */
package com.garbelix.sdk.payment.general_iap;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenDefaultCompatProxy;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentChannel;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestrictionRuleImposedOn;
import com.garbelix.sdk.payment.factory.GeneralPaymentFactory;
import com.garbelix.sdk.payment.general.alipay.GPCAliPay;
import com.garbelix.sdk.payment.general_iap.service.AliPayServiceImpl;
import com.garbelix.sdk.payment.general_iap.service.GPCGeneralPayService;
import com.garbelix.sdk.payment.general_iap.service.PurchaseRestrictionProcessor;
import com.garbelix.util.LogUtils;

public class GPCAlipayPayment extends GPCGeneralPayment {
    private static final String TAG = "GPCAlipayPayment";
    public GPCAlipayPayment(Activity activity) {
        super(activity);
        // Without an explicit proxy, SSO tokens come from the default implementation.
        ssoTokenProxy = new GPCSSOTokenDefaultCompatProxy();
    }

    public GPCAlipayPayment(Activity activity, GPCSSOTokenCompatProxy proxy) {
        super(activity);
        this.ssoTokenProxy = proxy;
    }

    @Override
    protected GPCGeneralPayService getGeneralPayService() {
        // Returns a new service instance on every call.
        return new AliPayServiceImpl();
    }

    @Override
    protected void checkPurchaseRestriction(GPCGameItem gameItem, GPCPurchaseRestriction purchaseRestriction, GPCPaymentPayload payload, QRCodeListener qrCodeListener) {
        if(purchaseRestriction != null){
            restrictionProccess(gameItem, purchaseRestriction, qrCodeListener, new OnRestrictionProccess() {
                @Override
                public void onComplete(boolean shouldBeStop) {
                    if(!shouldBeStop){
                        requestQRCode(gameItem, payload, qrCodeListener);
                    }
                }
            });
        }else{
            requestQRCode(gameItem, payload, qrCodeListener);
        }
    }

    public void destroy() {

    }

    /**
     * shouldBeStop is true only after the listener has received onFailed or onRestriction, so
     * callers must not continue the payment.
     */
    protected interface OnRestrictionProccess{
        void onComplete(boolean shouldBeStop);
    }

    public void paywithHuabei(GPCGameItem item, final GPCPurchaseRestriction purchaseRestriction, GPCPaymentPayload payload, GPCGeneralPayResultListener rulePayResultListener) {
        payWithRestrictionHuabei(item, purchaseRestriction, payload, true, rulePayResultListener);
    }

    public void pay(GPCGameItem item, final GPCPurchaseRestriction purchaseRestriction, GPCPaymentPayload payload, GPCGeneralPayResultListener rulePayResultListener) {
        payWithRestrictionHuabei(item, purchaseRestriction, payload, false, rulePayResultListener);
    }

    /**
     * isHuabei selects huabeiPay over pay later in payViaAlipay; both public entry points funnel
     * through here.
     */
    protected void payWithRestrictionHuabei(GPCGameItem item, final GPCPurchaseRestriction purchaseRestriction, GPCPaymentPayload payload, boolean isHuabei,  GPCGeneralPayResultListener rulePayResultListener) {
        if(purchaseRestriction != null){
            restrictionProccess(item, purchaseRestriction, rulePayResultListener, new OnRestrictionProccess() {
                @Override
                public void onComplete(boolean shouldBeStop) {
                    if(!shouldBeStop){
                        payViaAlipay(item, payload, isHuabei, rulePayResultListener);
                    }
                }
            });
        }else{
            payViaAlipay(item, payload, isHuabei, rulePayResultListener);
        }
    }

    //支付
    protected void payViaAlipay(GPCGameItem item, GPCPaymentPayload payload, boolean isHuabei,  GPCGeneralPayResultListener rulePayResultListener) {
        // The compliance-review check returns before any GPCAliPay is created, so no real Alipay
        // order is made.
        if(GPCConfigurationManager.sharedInstance().configuration().inComplianceReview()){
            LogUtils.e(TAG, "合规性审查中，进行模拟支付");
            showMockPaymentDialog(item, payload, rulePayResultListener);
            return;
        }
        // The payer is the current session's IGG id.
        GPCAliPay aliPay = new GPCAliPay(activity, GPCSessionManager.sharedInstance().currentSession().getIGGId());
        if (isHuabei) {
            aliPay.huabeiPay(item, payload, new GPCPayResultListener() {
                @Override
                public void onPayFinish(GPCException exception, GPCPayResult result) {
                    // The listener may be null. Only the exception decides success, and the
                    // GPCPayResult is dropped.
                    if (rulePayResultListener != null) {
                        if (exception.isNone()) {
                            rulePayResultListener.onSuccess();
                        } else {
                            rulePayResultListener.onFailed(exception);
                        }
                    }
                }
            });
        } else {
            aliPay.pay(item, payload, new GPCPayResultListener() {
                @Override
                public void onPayFinish(GPCException exception, GPCPayResult result) {
                    if (rulePayResultListener != null) {
                        if (exception.isNone()) {
                            rulePayResultListener.onSuccess();
                        } else {
                            rulePayResultListener.onFailed(exception);
                        }
                    }
                }
            });
        }
    }

    /**
     * The listener parameter accepts both QRCodeListener and GPCGeneralPayResultListener callers,
     * as the calls above show. The callback is invoked exactly once on each path below.
     */
    public void restrictionProccess(final GPCGameItem item, final GPCPurchaseRestriction purchaseRestriction, final GPCRestrictionListener rulePayResultListener, final OnRestrictionProccess callback){
        ssoTokenProxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {
            @Override
            public void onComplete(@NonNull GPCException exception, final String token) {
                if (exception.isOccurred()) {
                    LogUtils.e(TAG, "request ssotoken error.");
                    // A token failure becomes 120704 with the original as its cause.
                    rulePayResultListener.onFailed(GPCException.exception("120704", null, null, exception));
                    callback.onComplete(true);
                } else {
                    String channel = GPCPaymentChannel.Alipay.getType();

                    // During compliance review the restriction is checked against the Approval
                    // channel instead of Alipay.
                    if(GPCConfigurationManager.sharedInstance().configuration().inComplianceReview()){
                        channel = GPCPaymentChannel.Approval.getType();
                    }

                    PurchaseRestrictionProcessor processor = GeneralPaymentFactory.getPurchaseRestrictionProcessor(channel, item, purchaseRestriction);
                    // The token and the inherited currency go to the processor, whose
                    // implementation depends on the channel, item and restriction.
                    processor.process(token, currency, new PurchaseRestrictionProcessor.PaymentPurchaseRestrictionProcessResultListener() {
                        @Override
                        public void onFinished(GPCException exception, GPCPurchaseRestrictionRuleImposedOn rule) {
                            if(exception.isOccurred()){
                                LogUtils.e(TAG, "request Anti Addiction error.");
                                // A processor failure becomes 120705 and stops the purchase.
                                rulePayResultListener.onFailed(GPCException.exception("120705", null, null, exception));
                                callback.onComplete(true);
                                return;
                            }
                            // No rule, or a rule without a type, means the item is not limited and
                            // payment may proceed.
                            if(rule == null || rule.getRuleType() == null){
                                LogUtils.d(TAG, "unlimited pay item");
                                callback.onComplete(false);
                            }else{
                                LogUtils.d(TAG, "limited:"+rule.getRuleType().name()+","+rule.getUsedQuote());
                                // The listener gets the imposed rule, including its type and used
                                // quota, and the purchase stops.
                                rulePayResultListener.onRestriction(rule);
                                callback.onComplete(true);
                            }
                        }
                    });
                }
            }
        });
    }
}

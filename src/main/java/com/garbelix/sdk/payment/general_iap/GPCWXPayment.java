/*
 * Runs WeChat in-app payment for an Activity, with an optional purchase-restriction check before
 * either a direct pay or a QR-code request. pay and checkPurchaseRestriction both go through
 * restrictionProccess, which fetches a web SSO token, asks a channel-specific
 * PurchaseRestrictionProcessor whether the item is limited, and lets the caller continue only when
 * it is not. doPay hands the order to GPCWXPay, or to the mock dialog while the configuration is
 * in compliance review. Each instance registers PayResultReceiver for the "pay.result.send"
 * broadcast in its constructor and reports that result to the listener saved by the latest real
 * doPay; destroy unregisters it.
 */
package com.garbelix.sdk.payment.general_iap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentChannel;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestrictionRuleImposedOn;
import com.garbelix.sdk.payment.factory.GeneralPaymentFactory;
import com.garbelix.sdk.payment.general.wxpay.GPCWXPay;
import com.garbelix.sdk.payment.general_iap.service.GPCGeneralPayService;
import com.garbelix.sdk.payment.general_iap.service.PurchaseRestrictionProcessor;
import com.garbelix.sdk.payment.general_iap.service.WXPayServiceImpl;
import com.garbelix.util.LogUtils;

public class GPCWXPayment extends GPCGeneralPayment {

    private static final String TAG = "GPCWXPayment";
    /**
     * Listener of the most recent non-review doPay call, read by PayResultReceiver; while it is
     * null, received broadcasts are only logged.
     */
    protected GPCGeneralPayResultListener resultListener;
    /**
     * Field initialisers run after super() and before the constructor body, so the receiver
     * already exists when the constructor registers it.
     */
    protected BroadcastReceiver receiver = new PayResultReceiver();

    public GPCWXPayment(Activity activity, GPCSSOTokenCompatProxy proxy) {
        super(activity, proxy);
        // The action must match the one the pay result sender broadcasts, or PayResultReceiver
        // never fires; both constructors register at once, so each instance needs one destroy
        // call.
        IntentFilter filter = new IntentFilter("pay.result.send");
        registerPayResultReceiver(filter);
    }

    public GPCWXPayment(Activity activity) {
        super(activity);
        IntentFilter filter = new IntentFilter("pay.result.send");
        registerPayResultReceiver(filter);
    }

    /**
     * From Android 13 (TIRAMISU) a receiver registered at runtime must state whether it is
     * exported. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. Older versions
     * take no flag and ask senders for this app's signature permission instead.
     */
    private void registerPayResultReceiver(IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.activity.registerReceiver(receiver, filter, this.activity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    protected GPCGeneralPayService getGeneralPayService() {
        return new WXPayServiceImpl();
    }

    /**
     * With a rule, the QR code is requested only when restrictionProccess reports shouldStop
     * false; on failure or restriction the listener has already been told. A null rule skips the
     * check.
     */
    @Override
    protected void checkPurchaseRestriction(final GPCGameItem item, final GPCPurchaseRestriction rule, final GPCPaymentPayload paymentPayload, final QRCodeListener listener) {
        if (rule != null) {
            restrictionProccess(item, rule, listener, new OnRestrictionProccess() {
                @Override
                public void onComplete(boolean shouldStop) {
                    if (!shouldStop) {
                        requestQRCode(item, paymentPayload, listener);
                    }
                }
            });
        } else {
            requestQRCode(item, paymentPayload, listener);
        }
    }

    /**
     * listener is passed where restrictionProccess expects a GPCRestrictionListener, so it also
     * receives onRestriction and the "120808" failures. A null rule goes straight to doPay.
     */
    public void pay(final GPCGameItem item,
                    final String wxAppId,
                    final GPCPurchaseRestriction rule,
                    final GPCPaymentPayload paymentPayload,
                    GPCGeneralPayResultListener listener) {
        if (rule != null) {
            restrictionProccess(item, rule, listener, new OnRestrictionProccess() {
                @Override
                public void onComplete(boolean shouldStop) {
                    if (!shouldStop) {
                        doPay(item, wxAppId, paymentPayload, listener);
                    }
                }
            });
        } else {
            doPay(item, wxAppId, paymentPayload, listener);
        }
    }

    protected void doPay(GPCGameItem item,
                         String wxAppId,
                         GPCPaymentPayload paymentPayload,
                         GPCGeneralPayResultListener listener) {
        // In compliance review no WeChat call is made and resultListener keeps its old value; the
        // mock dialog reports to listener.
        if (GPCConfigurationManager.sharedInstance().configuration().inComplianceReview()) {
            LogUtils.e(TAG, "合规性审查中，进行模拟支付");
            showMockPaymentDialog(item, paymentPayload, listener);
        } else {
            // Saved before paying so the broadcast receiver can reach this listener.
            this.resultListener = listener;
            GPCWXPay wxPay = new GPCWXPay(activity, GPCSessionManager.sharedInstance().currentSession().getIGGId(), wxAppId);
            // GPCWXPay's own callback also reports to listener: an exception that isNone means
            // success, anything else is passed on unchanged.
            wxPay.pay(item, paymentPayload, new GPCPayResultListener() {
                @Override
                public void onPayFinish(GPCException gpcException, GPCPayResult result) {
                    if (listener != null) {
                        if (gpcException.isNone()) {
                            listener.onSuccess();
                        } else {
                            listener.onFailed(gpcException);
                        }
                    }
                }
            });
        }
    }

    public void destroy() {
        // unregisterReceiver throws when the receiver is not registered, as on a second destroy;
        // that exception is logged and swallowed.
        try {
            activity.unregisterReceiver(receiver);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * Rebuilds a WXPayResp from the "pay_result" Bundle. errCode 0 is success; any other value,
     * e.g. -1, becomes a GPCException with code "-1" set as the underlying exception of a fixed
     * "120806"/"20" exception.
     */
    private class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getBundleExtra("pay_result");
            GPCWXPay.WXPayResp resp = new GPCWXPay.WXPayResp();
            resp.fromBundle(b);
            LogUtils.d(TAG, "errCode:" + resp.errCode + ",errStr:" + resp.errStr + ",transaction:" + resp.transaction + ",openId:" + resp.openId);
            if (resultListener != null) {
                if (resp.errCode == 0) {
                    resultListener.onSuccess();
                } else {
                    GPCException exception = GPCException.exception("" + resp.errCode);
                    resultListener.onFailed(GPCException.exception("120806", "20")
                            .underlyingException(exception));
                }
            }
        }
    }

    /**
     * 封禁状态处理
     *
     * @param item          当前请求支付的商品
     * @param rule          限购规则
     * @param listener      返回给上层的listener
     * @param callback      逻辑处理完毕后回调，shouldStop值表示是否跳过继续执行下面的支付（封禁状态）
     */
    public void restrictionProccess(final GPCGameItem item, final GPCPurchaseRestriction rule, final GPCRestrictionListener listener, final OnRestrictionProccess callback) {
        // Three outcomes: a failed token or restriction request sends listener a "120808"
        // exception wrapping the cause, then callback(true); a returned rule with a non-null type
        // goes to listener.onRestriction, then callback(true); otherwise only callback(false)
        // runs. In both stopping paths listener is told before callback.
        ssoTokenProxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {
            @Override
            public void onComplete(@NonNull GPCException e, String ssoToken) {
                if (e.isOccurred()) {
                    LogUtils.e(TAG, "request ssotoken error.");
                    listener.onFailed(GPCException.exception("120808", null, null, e));
                    callback.onComplete(true);
                } else {
                    // In compliance review the Approval channel's processor replaces WeChat's.
                    String channel = GPCPaymentChannel.WeChat.getType();
                    if (GPCConfigurationManager.sharedInstance().configuration().inComplianceReview()) {
                        channel = GPCPaymentChannel.Approval.getType();
                    }
                    PurchaseRestrictionProcessor processor = GeneralPaymentFactory.getPurchaseRestrictionProcessor(channel, item, rule);
                    // currency is inherited state, read when the token arrives.
                    processor.process(ssoToken, currency, new PurchaseRestrictionProcessor.PaymentPurchaseRestrictionProcessResultListener() {
                        @Override
                        public void onFinished(GPCException e, GPCPurchaseRestrictionRuleImposedOn rule) {
                            if (e.isOccurred()) {
                                LogUtils.e(TAG, "request Anti Addiction error.");
                                listener.onFailed(GPCException.exception("120808", null, null, e));
                                callback.onComplete(true);
                            } else if (rule != null && rule.getRuleType() != null) {
                                LogUtils.d(TAG, "limited:" + rule.getRuleType().name() + "," + rule.getUsedQuote());
                                listener.onRestriction(rule);
                                callback.onComplete(true);
                            } else {
                                LogUtils.d(TAG, "unlimited pay item");
                                callback.onComplete(false);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * shouldStop true means the listener already has a failure or restriction and payment must not
     * proceed.
     */
    protected interface OnRestrictionProccess {
        void onComplete(boolean shouldStop);
    }

}

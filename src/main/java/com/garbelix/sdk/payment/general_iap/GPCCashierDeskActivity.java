/*
 * Runs a small centered checkout dialog where the user picks Alipay or WeChat and pays for one
 * game item passed in through the launching Intent. Tapping the confirm button goes through
 * checkRestrictionAndPay. When a purchase restriction is supplied, that method first fetches a web
 * SSO token and asks a restriction processor whether the purchase is limited, then hands off to
 * payByChannel. payByChannel either shows a mock payment during compliance review or starts the
 * chosen third-party app behind a loading mask that a timer clears. Outcomes come back through
 * this class's own GPCGeneralPayResultListener methods, WeChat results also arrive as an in-app
 * broadcast, and the exits taken after a result or a cancel end in payFinish, which returns a code
 * and closes the activity.
 */
package com.garbelix.sdk.payment.general_iap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenDefaultCompatProxy;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.generalpayment.R;
import com.garbelix.sdk.payment.bean.GPCCurrency;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentChannel;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestrictionRuleImposedOn;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestrictionRuleType;
import com.garbelix.sdk.payment.factory.GeneralPaymentFactory;
import com.garbelix.sdk.payment.general.alipay.GPCAliPay;
import com.garbelix.sdk.payment.general.wxpay.GPCWXPay;
import com.garbelix.sdk.payment.general_iap.service.AliPayServiceImpl;
import com.garbelix.sdk.payment.general_iap.service.GPCGeneralPayService;
import com.garbelix.sdk.payment.general_iap.service.PurchaseRestrictionProcessor;
import com.garbelix.sdk.payment.general_iap.service.WXPayServiceImpl;
import com.garbelix.sdk.utils.common.OnStickyClickListener;
import com.garbelix.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 支付宝或者微信支付的收银台页面
 *
 */
public class GPCCashierDeskActivity extends Activity implements View.OnClickListener, GPCGeneralPayResultListener {

    /**
     * Intent extra keys read in onResume; the launcher must put the item, payload and restriction
     * as Serializable values and the WeChat app id as a String.
     */
    static final String EXTRA_WX_APP_ID = "wx_app_id";
    static final String EXTRA_PAYLOAD_ID = "payload_id";
    static final String EXTRA_CURRENT_ITEM = "current_item";
    static final String EXTRA_PURCHASE_RESTRICTION = "purchase_restriction";
    private static final String TAG = "CashierDesk";
    protected GPCGameItem gameItem;
    protected GPCPaymentPayload payload;
    protected String appId;
    protected GPCPurchaseRestriction purchaseRestriction;
    /**
     * Which channel is chosen; it starts true in onCreate, is flipped by the two select icons, and
     * is read at pay time by payByChannel, checkRestrictionAndPay and the service factory inside
     * generalPayment.
     */
    protected boolean isAlipaySelected;
    protected GPCGeneralPayment generalPayment;
    /**
     * Channel created by the latest payByChannel call; PayResultReceiver reads it to find the
     * WeChat listener, so it must stay set until the broadcast arrives.
     */
    protected GPCIPay payChannel;
    /**
     * Fixed to RMB; it is passed into generalPayment, applied to the item's purchase in onResume,
     * and sent to the restriction processor.
     */
    protected GPCCurrency.Currency currency = GPCCurrency.Currency.RMB;
    protected String currencySymbol = "￥";
    protected TextView priceText, selectButton;
    protected ImageView aliPaySelectIcon, wxPaySelectIcon, cancelButton, logoImage;
    protected RelativeLayout aliPayLayout, wxPayLayout, dialogBgLayout, maskLayout;
    protected BroadcastReceiver payResultReceiver;
    /**
     * Static, so it is shared by all instances; onCreate only installs the default proxy when none
     * is set, leaving an earlier assignment in place.
     */
    protected static GPCSSOTokenCompatProxy ssoTokenProxy;
    private ProgressBar loadingBar;
    /**
     * Created anew for each real payment; onDestroy clears its pending timeout so hideMaskView is
     * not called after destruction.
     */
    private MaskHandler maskHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, otherwise the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gpc_a_gp_cashier_desk);
        priceText = findViewById(R.id.tv_price);
        cancelButton = findViewById(R.id.tv_cancel);
        selectButton = findViewById(R.id.tv_select);
        aliPaySelectIcon = findViewById(R.id.iv_alipay_select);
        wxPaySelectIcon = findViewById(R.id.iv_wxpay_select);
        aliPayLayout = findViewById(R.id.rl_alipay);
        wxPayLayout = findViewById(R.id.rl_wxpay);
        dialogBgLayout = findViewById(R.id.rl_dialog_bg);
        maskLayout = findViewById(R.id.rl_mask);
        loadingBar = findViewById(R.id.pb_loading);
        // Alipay is the default: its icon shows selected and isAlipaySelected is set to match, so
        // the UI and the flag agree from the start.
        aliPaySelectIcon.setImageResource(R.drawable.iggsdk_a_gp_cashier_pay_select);
        wxPaySelectIcon.setImageResource(R.drawable.iggsdk_a_gp_cashier_pay_unselect);
        isAlipaySelected = true;
        aliPaySelectIcon.setOnClickListener(this);
        wxPaySelectIcon.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The confirm button uses the sticky listener so only single clicks reach onClick;
        // onFastClick is left empty, so clicks routed there start no second payment.
        selectButton.setOnClickListener(new OnStickyClickListener() {

            @Override
            protected void onSingleClick() {
                LogUtils.d(TAG, "onSingleClick");
                GPCCashierDeskActivity.this.onClick(selectButton);
            }

            @Override
            protected void onFastClick() {

            }
        });
        if (ssoTokenProxy == null) {
            ssoTokenProxy = new GPCSSOTokenDefaultCompatProxy();
        }
        // Strips the decor padding and sizes the window to its content, centered, so the activity
        // appears as a floating dialog.
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        payResultReceiver = new PayResultReceiver();
        IntentFilter intentFilter = new IntentFilter("pay.result.send");
        // From Android 13 the receiver must declare its export state, and RECEIVER_NOT_EXPORTED
        // limits it to this app. Older versions have no such flag, so registration instead
        // requires senders to hold the package-specific permission named here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        // getGeneralPayService checks isAlipaySelected each time it is called, so it follows the
        // user's latest choice rather than the one at creation.
        generalPayment = new GPCGeneralPayment(this, currency, currencySymbol) {
            @Override
            protected GPCGeneralPayService getGeneralPayService() {
                return isAlipaySelected ? new AliPayServiceImpl() : new WXPayServiceImpl();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Extras are read on every resume, so returning from the payment app reloads them from the
        // same launching Intent.
        gameItem = (GPCGameItem) getIntent().getSerializableExtra(EXTRA_CURRENT_ITEM);
        appId = getIntent().getStringExtra(EXTRA_WX_APP_ID);
        purchaseRestriction = (GPCPurchaseRestriction) getIntent().getSerializableExtra(EXTRA_PURCHASE_RESTRICTION);
        payload = (GPCPaymentPayload) getIntent().getSerializableExtra(EXTRA_PAYLOAD_ID);
        String price;
        // Any failure shows "Unknown" instead of crashing; for example a launch without
        // EXTRA_CURRENT_ITEM leaves gameItem null, getPurchase throws NullPointerException, and
        // the catch supplies the text.
        try {
            gameItem.getPurchase().setCurrency(currency);
            price = gameItem.getPurchase().getFormattedPrice();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            price = "Unknown";
        }
        priceText.setText(price);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver was never
            // registered; the catch lets destruction continue.
            unregisterReceiver(payResultReceiver);
            if (maskHandler != null) {
                maskHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported as a cancel through payFinish, which already calls finish; super is
        // skipped so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //统一处理取消
            payFinish(GPCPayResultCode.GPCPaymentPurchaseCancel);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs, but each id matches at most one branch, so a click does one
        // thing.
        int id = v.getId();
        if (id == R.id.iv_wxpay_select) {
            aliPaySelectIcon.setImageResource(R.drawable.iggsdk_a_gp_cashier_pay_unselect);
            wxPaySelectIcon.setImageResource(R.drawable.iggsdk_a_gp_cashier_pay_select);
            isAlipaySelected = false;
        }

        if (id == R.id.iv_alipay_select) {
            aliPaySelectIcon.setImageResource(R.drawable.iggsdk_a_gp_cashier_pay_select);
            wxPaySelectIcon.setImageResource(R.drawable.iggsdk_a_gp_cashier_pay_unselect);
            isAlipaySelected = true;
        }

        if (id == R.id.tv_cancel) {
            payFinish(GPCPayResultCode.GPCPaymentPurchaseCancel);
        }

        // Passes this activity as the listener, so results land in onSuccess, onFailed or
        // onRestriction below.
        if (id == R.id.tv_select) {
            checkRestrictionAndPay(this);
        }
    }

    /**
     * Reuses the dialog and mask views already in the layout instead of a system dialog; OK hides
     * both again and the activity stays open so the user can retry or cancel.
     */
    protected void showDialog(String content) {
        TextView contentView = findViewById(R.id.tv_content);
        TextView okButton = findViewById(R.id.tv_ok);
        contentView.setText(content);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBgLayout.setVisibility(View.GONE);
                maskLayout.setVisibility(View.GONE);
            }
        });
        dialogBgLayout.setVisibility(View.VISIBLE);
        maskLayout.setVisibility(View.VISIBLE);
    }

    protected void showSuccess() {
        showToast("购买成功");
    }

    protected void showPayError(GPCException error) {
        // Locale.US keeps the formatting of the error code independent of the device locale.
        showToast(String.format(Locale.US, "支付失败，错误码[%s]", error.getCode()));
    }

    protected void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * With no restriction the payment starts at once; otherwise two asynchronous steps, token
     * fetch then restriction check, must both succeed first, and each failure is wrapped in its
     * own code before reaching listener.
     */
    protected void checkRestrictionAndPay(final GPCGeneralPayResultListener listener) {
        if (purchaseRestriction != null) {
            ssoTokenProxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {
                @Override
                public void onComplete(@NonNull GPCException e, String resultWebSSOToken) {
                    if (e.isOccurred()) {
                        LogUtils.e(TAG, "request ssotoken error.");
                        listener.onFailed(GPCException.exception("129002", null, null, e));
                        return;
                    }
                    String payType = isAlipaySelected ? GPCPaymentChannel.Alipay.getType() : GPCPaymentChannel.WeChat.getType();
                    // During compliance review the approval channel type replaces the user's
                    // choice, matching the mock payment that payByChannel performs in that mode.
                    if (GPCConfigurationManager.sharedInstance().configuration().inComplianceReview()) {
                        //进行中的合规性审查
                        payType = GPCPaymentChannel.Approval.getType();
                    }
                    PurchaseRestrictionProcessor processor = GeneralPaymentFactory.getPurchaseRestrictionProcessor(payType, gameItem, purchaseRestriction);
                    processor.process(resultWebSSOToken, currency, new PurchaseRestrictionProcessor.PaymentPurchaseRestrictionProcessResultListener() {
                        @Override
                        public void onFinished(GPCException e, GPCPurchaseRestrictionRuleImposedOn ruleImposedOn) {
                            if (e.isOccurred()) {
                                LogUtils.e(TAG, "request Anti Addiction error.");
                                listener.onFailed(GPCException.exception("129003", null, null, e));
                                return;
                            }
                            // A result carrying a rule type means the purchase is limited and no
                            // payment starts; a null result or null type counts as unrestricted.
                            if (ruleImposedOn != null && ruleImposedOn.getRuleType() != null) {
                                LogUtils.d(TAG, "limited:" + ruleImposedOn.getRuleType().name() + "," + ruleImposedOn.getUsedQuote());
                                listener.onRestriction(ruleImposedOn);
                            } else {
                                LogUtils.d(TAG, "unlimited pay item");
                                payByChannel(listener);
                            }
                        }
                    });
                }
            });
        } else {
            payByChannel(listener);
        }
    }

    protected void payByChannel(final GPCGeneralPayResultListener listener) {
        //合规性审查中的模拟支付
        if (GPCConfigurationManager.sharedInstance().configuration().inComplianceReview()) {
            LogUtils.e(TAG, "合规性审查中，进行模拟支付");
            generalPayment.showMockPaymentDialog(gameItem, payload, new GPCGeneralPayResultListener() {
                @Override
                public void onSuccess() {
                    listener.onSuccess();
                }

                @Override
                public void onFailed(GPCException error) {
                    listener.onFailed(error);
                }

                @Override
                public void onRestriction(GPCPurchaseRestrictionRuleImposedOn ruleImposedOn) {
                    listener.onRestriction(ruleImposedOn);
                }
            });
            return;
        }
        if (isAlipaySelected) {
            payChannel = new GPCAliPay(this, GPCSessionManager.sharedInstance().currentSession().getIGGId());
            boolean isInstallApp = payChannel.isInstallApp();
            // A missing app only shows a toast and returns without payFinish, so the cashier desk
            // stays open for the other channel.
            if (!isInstallApp) {
                showToast("您的设备尚未安装支付宝，请安装完成后再试");
                return;
            }
        } else {
            payChannel = new GPCWXPay(this, GPCSessionManager.sharedInstance().currentSession().getIGGId(), appId);
            boolean isInstallApp = payChannel.isInstallApp();
            if (!isInstallApp) {
                showToast("您的设备尚未安装微信，请安装完成后再试");
                return;
            }
        }

        //由于需要打开新的支付页面，所以这里增加黑屏以及读转
        maskHandler = new MaskHandler(GPCCashierDeskActivity.this);
        // The delayed message clears the mask if no result arrives within GPCCashierDesk.sTimeout
        // milliseconds, so the user is not left behind the loading view; the normal result path
        // clears it too.
        maskHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //支付超时后，给用户loading层级去掉
                maskHandler.sendEmptyMessage(-1);
            }
        }, GPCCashierDesk.sTimeout);
        loadingBar.setVisibility(View.VISIBLE);
        maskLayout.setVisibility(View.VISIBLE);

        // For WeChat this callback is the one PayResultReceiver fetches and invokes; either way
        // the mask is hidden first, and a failure is wrapped in a fixed code with the channel
        // error as its cause.
        payChannel.pay(gameItem, payload, new GPCPayResultListener() {
            @Override
            public void onPayFinish(GPCException error, GPCPayResult payResult) {
                hideMaskView();
                if (error.isNone()) {
                    listener.onSuccess();
                } else {
                    LogUtils.e(TAG, "third party pay error.");
                    error.printReadableUniqueCode();
                    listener.onFailed(GPCException.exception("129004", null, null, error));
                }
            }
        });
    }

    /**
     * Called both from the payment callback and from MaskHandler, so it may run twice; hiding
     * already hidden views changes nothing, and exceptions are only logged.
     */
    public void hideMaskView() {
        try {
            maskLayout.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * The activity result is always RESULT_OK; the real outcome is the pay_result_code extra,
     * which callers must read instead.
     */
    public void payFinish(int code) {
        final Intent intent = new Intent();
        intent.putExtra("pay_result_code", code);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSuccess() {
        showSuccess();
        payFinish(GPCPayResultCode.GPCPaymentPurchaseSuccess);
    }

    @Override
    public void onFailed(GPCException error) {
        showPayError(error);
        payFinish(GPCPayResultCode.GPCPaymentPurchaseFailed);
    }

    @Override
    public void onRestriction(GPCPurchaseRestrictionRuleImposedOn ruleImposedOn) {
        // NOT_ALLOWED shows the fixed text; every other rule type, including ones not listed,
        // shows text built from the used quota. The text comes from purchaseRestriction, which is
        // non-null whenever the restriction check produced this call.
        if (ruleImposedOn.getRuleType() == GPCPurchaseRestrictionRuleType.NOT_ALLOWED) {
            showDialog(purchaseRestriction.getText().restrcied());
        } else if (ruleImposedOn.getRuleType() == GPCPurchaseRestrictionRuleType.SINGLE) {
            showDialog(purchaseRestriction.getText().restrciedOf(ruleImposedOn.getUsedQuote()));
        } else if (ruleImposedOn.getRuleType() == GPCPurchaseRestrictionRuleType.MONTH) {
            showDialog(purchaseRestriction.getText().restrciedOf(ruleImposedOn.getUsedQuote()));
        } else {
            showDialog(purchaseRestriction.getText().restrciedOf(ruleImposedOn.getUsedQuote()));
        }
    }

    /**
     * Holds the activity weakly so a pending timeout does not keep a finished activity alive; any
     * message, whatever its what value, hides the mask if the activity still exists.
     */
    private static class MaskHandler extends Handler {

        private final WeakReference<GPCCashierDeskActivity> activityRef;

        public MaskHandler(GPCCashierDeskActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                if (activityRef.get() != null) {
                    activityRef.get().hideMaskView();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
    }

    /**
     * Inner class so it can read payChannel; the broadcast is turned into a WXPayResp and, when
     * the current channel is WeChat with a pending listener, delivered to the same callback
     * payByChannel passed to pay.
     */
    private class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle dataBundle = intent.getBundleExtra("pay_result");
            GPCWXPay.WXPayResp wxPayResp = new GPCWXPay.WXPayResp();
            wxPayResp.fromBundle(dataBundle);
            LogUtils.i(TAG, "errCode:" + wxPayResp.errCode + ",errStr:" + wxPayResp.errStr + ",transaction:" + wxPayResp.transaction + ",openId:" + wxPayResp.openId);
            if (payChannel != null && payChannel instanceof GPCWXPay) {
                LogUtils.i(TAG, "pay != null && pay instanceof GPCWXPay");
                GPCPayResultListener listener = ((GPCWXPay) payChannel).getPayResultListener();
                if (listener != null) {
                    LogUtils.i(TAG, "listener != null");
                    // errCode 0 counts as success; any other value becomes the cause, for example
                    // errCode -2 is turned into the string "-2" and wrapped in a fixed outer
                    // exception.
                    if (wxPayResp.errCode == 0) {
                        listener.onPayFinish(GPCException.noneException(), null);
                    } else {
                        GPCException cause = GPCException.exception(wxPayResp.errCode + "");
                        listener.onPayFinish(GPCException.exception("120806", "20").underlyingException(cause), null);
                    }
                }
            }
        }
    }
}

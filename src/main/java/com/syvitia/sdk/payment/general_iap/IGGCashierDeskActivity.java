/*
 * Shows a dialog-sized activity where the user picks Alipay or WeChat Pay for one game item, then
 * returns an integer result code to the caller through setResult. onCreate wires up the views and
 * registers a receiver for the "pay.result.send" broadcast, and onResume reads the item, app id,
 * restriction and payload from the intent. The pay button runs checkRestrictionAndPay and then
 * doPay. For WeChat, the result arrives as a broadcast from the WeChat entry activity, and
 * PayResultReceiver feeds it to the listener held by the current IGGWXPay. Cancel, outside touches
 * and payment outcomes all end in payFinish.
 */
package com.syvitia.sdk.payment.general_iap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.generalpayment.R;
import com.syvitia.sdk.payment.bean.IGGCurrency;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.general.alipay.IGGAliPay;
import com.syvitia.sdk.payment.general.wxpay.IGGWXPay;
import com.syvitia.sdk.payment.general_iap.service.PurchaseRestrictionProcessor;
import com.syvitia.sdk.payment.utils.factory.GeneralPaymentFactory;
import com.syvitia.util.LogUtils;

public class IGGCashierDeskActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "CashierDesk";
    static final String EXTRA_CURRENT_ITEM = "current_item";
    static final String EXTRA_PAYLOAD_ID = "payload_id";
    static final String EXTRA_WX_APP_ID = "wx_app_id";
    static final String EXTRA_PURCHASE_RESTRICTION = "purchase_restriction";
    private TextView cancelButton;
    private RelativeLayout alipayLayout;
    private RelativeLayout wxPayLayout;
    private ImageView logoImage;
    private TextView productNameText;
    private ImageView alipaySelectIcon;
    private ImageView wxPaySelectIcon;
    /**
     * True means Alipay and false means WeChat; it starts as Alipay in onCreate and is switched by
     * the two method rows.
     */
    private boolean aliPaySelected;

    private IGGGameItem gameItem;
    private TextView payButton;

    /**
     * Holds the payment started by the latest doPay; the receiver forwards WeChat results only
     * while this holds an IGGWXPay.
     */
    private IGGIPay payment;
    private BroadcastReceiver payResultReceiver;

    private String appId;
    private IGGPurchaseRestriction purchaseRestriction;
    /**
     * Used only for the mock dialog during compliance review.
     */
    private IGGGeneralPayment generalPayment;
    private IGGPaymentPayload payload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.iggsdk_a_gp_cashier_desk);

        // 商品logo
        logoImage = (ImageView) findViewById(R.id.iv_logo);
        // 商品信息
        productNameText = (TextView) findViewById(R.id.tv_product_name);
        // 支付方式
        alipayLayout = (RelativeLayout) findViewById(R.id.rl_alipay);
        wxPayLayout = (RelativeLayout) findViewById(R.id.rl_wxpay);
        alipaySelectIcon = (ImageView) findViewById(R.id.iv_alipay_select);
        wxPaySelectIcon = (ImageView) findViewById(R.id.iv_wxpay_select);
        // 按钮
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        payButton = (TextView) findViewById(R.id.tv_pay);


        // Alipay starts selected, which matches aliPaySelected below.
        alipaySelectIcon.setVisibility(View.VISIBLE);
        wxPaySelectIcon.setVisibility(View.INVISIBLE);

        aliPaySelected = true;

        if (IGGConfigurationManager.sharedInstance().configuration().inComplianceReview()) {
            // 合规性审查中，不显示logo
            logoImage.setVisibility(View.INVISIBLE);
        }

        alipayLayout.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        payButton.setOnClickListener(this);

        // Clears the decor padding and sizes the window to its content, centred, so the screen
        // looks like a dialog; dispatchTouchEvent relies on these bounds.
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        payResultReceiver = new PayResultReceiver();
        IntentFilter intentFilter = new IntentFilter("pay.result.send");
        // From Android 13 the export flag can be passed, and RECEIVER_NOT_EXPORTED limits delivery
        // to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // On older versions the receiver is instead limited by a permission named after the
            // package, which senders must hold.
            registerReceiver(payResultReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        generalPayment = new IGGGeneralPayment(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Extras are read on every resume, not just once, so the fields reflect the current intent
        // each time the screen comes back.
        gameItem = (IGGGameItem) getIntent().getSerializableExtra(EXTRA_CURRENT_ITEM);
        appId = getIntent().getStringExtra(EXTRA_WX_APP_ID);
        purchaseRestriction = (IGGPurchaseRestriction) getIntent().getSerializableExtra(EXTRA_PURCHASE_RESTRICTION);
        payload = (IGGPaymentPayload) getIntent().getSerializableExtra(EXTRA_PAYLOAD_ID);

        String price;
        try {
            // Forces RMB before formatting; any failure in this step sets the price to "Unknown"
            // instead of closing the screen.
            gameItem.getPurchase().setCurrency(IGGCurrency.Currency.RMB);
            price = gameItem.getPurchase().getFormattedPrice();

        } catch (Exception ex) {
            price = "Unknown";

            LogUtils.e(TAG, "", ex);
        }
        // For example, a formatted price of 6.00 shows the pay label followed by "(￥6.00)".
        payButton.setText(getString(R.string.pay) + "(￥" + price + ")");
        productNameText.setText(gameItem.getTitle());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        try {
            unregisterReceiver(payResultReceiver);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    private class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The bundle was filled by BaseResp.toBundle in the WeChat entry activity, so
            // fromBundle restores errCode, errStr and the other fields.
            Bundle bundle = intent.getBundleExtra("pay_result");
            IGGWXPay.WXPayResp resp = new IGGWXPay.WXPayResp();
            resp.fromBundle(bundle);
            LogUtils.i(TAG, "errCode:" + resp.errCode + ",errStr:" + resp.errStr + ",transaction:" + resp.transaction + ",openId:" + resp.openId);

            // Broadcasts that arrive while no WeChat payment is active are logged and dropped.
            if (payment != null && payment instanceof IGGWXPay) {
                LogUtils.i(TAG, "pay != null && pay instanceof IGGWXPay");
                IGGPayResultListener listener = ((IGGWXPay) payment).getIGGPayResultListener();
                if (listener != null) {
                    LogUtils.i(TAG, "listener != null");

                    // errCode 0 is success. Any other code becomes the underlying cause of a fixed
                    // SDK error, so the listener set in doPay reports -1.
                    if (resp.errCode == 0) {
                        listener.onPayFinish(IGGException.noneException(), null);

                    } else {
                        IGGException e = IGGException.exception(resp.errCode + "");
                        listener.onPayFinish(IGGException.exception("120806", "20").underlyingException(e), null);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Each id is checked separately, and a view matches at most one of them.
        int vId = view.getId();
        if (vId == R.id.rl_alipay) {
            alipaySelectIcon.setVisibility(View.VISIBLE);
            wxPaySelectIcon.setVisibility(View.INVISIBLE);

            aliPaySelected = true;
        }

        if (vId == R.id.rl_wxpay) {
            alipaySelectIcon.setVisibility(View.INVISIBLE);
            wxPaySelectIcon.setVisibility(View.VISIBLE);

            aliPaySelected = false;
        }

        if (vId == R.id.tv_cancel) {
            // 2 is the cancel code, the same one the mock dialog's cancel button reports.
            payFinish(2);
        }

        if (vId == R.id.tv_pay) {
            checkRestrictionAndPay();
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        // The hit rect comes from the decor view sized in onCreate. A touch outside it cancels
        // with code 2, and the event is still passed on.
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            // outside touched
            payFinish(2);
            LogUtils.i(TAG, "outside touch");
        } else {
            // inside touched
            LogUtils.i(TAG, "inside touch");
        }
        return super.dispatchTouchEvent(ev);
    }

    private void checkRestrictionAndPay() {
        // Follows the same rules as IGGAlipayPayment.pay: -5 on a failed check, any result other
        // than 1 returned as is, and 1 goes on to payment.
        if (purchaseRestriction != null) {
            PurchaseRestrictionProcessor processor = GeneralPaymentFactory.getPurchaseRestrictionProcessor(
                    IGGConfigurationManager.sharedInstance().configuration().getGameId(),
                    IGGSessionManager.sharedInstance().currentSession().getIGGId(),
                    gameItem,
                    purchaseRestriction);
            processor.process(new PurchaseRestrictionProcessor.PaymentPurchaseRestrictionProcessResultListener() {
                @Override
                public void onFinished(IGGException exception, int result) {
                    if (exception.isOccurred()) {
                        payFinish(-5);
                        return;
                    }

                    if (result != 1) {
                        payFinish(result);
                    } else {
                        doPay();
                    }
                }
            });
        } else {
            doPay();
        }
    }

    private void doPay() {
        // During compliance review no real provider is used, whichever method is selected, and the
        // mock dialog's code is returned directly.
        if (IGGConfigurationManager.sharedInstance().configuration().inComplianceReview()) {
            // 合规性审查中，进行模拟支付
            LogUtils.e(TAG, "合规性审查中，进行模拟支付");

            generalPayment.showMockPaymentDialog(gameItem, payload, new IGGGeneralPayResultListener() {
                @Override
                public void onFinish(int payState) {
                    payFinish(payState);
                }
            });
            return;
        }

        // The instance is kept in payment so that PayResultReceiver can find the IGGWXPay listener
        // when the WeChat broadcast arrives.
        if (aliPaySelected) {
            payment = new IGGAliPay(this, IGGSessionManager.sharedInstance().currentSession().getIGGId());

        } else {
            payment = new IGGWXPay(this, IGGSessionManager.sharedInstance().currentSession().getIGGId(), appId);
        }

        payment.pay(gameItem, payload, new IGGPayResultListener() {
            @Override
            public void onPayFinish(IGGException e, IGGPayResult result) {
                // A toast shows the outcome before the screen closes with 1 or -1.
                if (e.isNone()) {
                    Toast.makeText(IGGCashierDeskActivity.this, "pay ok", Toast.LENGTH_SHORT).show();
                    payFinish(1);
                } else {
                    Toast.makeText(IGGCashierDeskActivity.this, "pay error", Toast.LENGTH_SHORT).show();
                    payFinish(-1);
                }
            }
        });
    }

    /**
     * Always returns RESULT_OK; the real outcome is the integer under PAY_RESULT_CODE_KEY, for
     * example 1 for paid, -1 for failed, 2 for cancelled and -5 for a check error.
     */
    public void payFinish(int result) {
        Intent intent = new Intent();
        intent.putExtra(IGGCashierDesk.PAY_RESULT_CODE_KEY, result);
        setResult(RESULT_OK, intent);
        finish();
    }
}

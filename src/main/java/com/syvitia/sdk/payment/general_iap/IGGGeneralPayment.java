/*
 * Provides the compliance-review mock payment used by the Alipay payment and the cashier desk.
 * showMockPaymentDialog shows the item title and RMB price with buy and cancel buttons. Buy calls
 * payWithApprovalNotify, which passes the purchase to ExPaymentService.getApprovalAppNotify and
 * reports 1 or -1; cancel reports 2. The notify step runs only while the configuration says
 * compliance review is on.
 */
package com.syvitia.sdk.payment.general_iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.generalpayment.R;
import com.syvitia.sdk.payment.bean.IGGCurrency;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGGatewayPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.external.ExPaymentService;
import com.syvitia.sdk.payment.service.listener.ApprovalAppNotifyListener;
import com.syvitia.sdk.utils.factory.PaymentFactory;

public class IGGGeneralPayment {
    private static final String TAG = "IGGGeneralPayment";
    /**
     * Gives the dialog its context, and subclasses use it to start real payments.
     */
    protected Activity activity;
    protected ExPaymentService paymentService;

    public IGGGeneralPayment(Activity activity) {
        this.activity = activity;
        // The service is fetched from PaymentFactory once for each instance.
        this.paymentService = PaymentFactory.getExPaymentService();
    }

    /**
     * 显示模拟支付弹框
     * <p>
     * 用于合规性审查
     */
    protected void showMockPaymentDialog(final IGGGameItem gameItem, final IGGPaymentPayload payload, final IGGGeneralPayResultListener payResultListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.iggsdk_a_gp_dialog_mock_payment, null);

        TextView nameText = (TextView) layout.findViewById(R.id.tv_product_name);
        nameText.setText(gameItem.getTitle());

        TextView priceText = (TextView) layout.findViewById(R.id.tv_price);
        // Sets RMB before formatting so the price matches the ￥ sign shown.
        gameItem.getPurchase().setCurrency(IGGCurrency.Currency.RMB);

        // If formatting or building the dialog throws, no dialog appears and -1 is reported.
        try {
            priceText.setText("￥ " + gameItem.getPurchase().getFormattedPrice());

            builder.setView(layout);
            builder.setPositiveButton(R.string.buy,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d(TAG, "comfirm click");
                            // Confirming does not report success directly; the result waits for
                            // the server call to complete.
                            payWithApprovalNotify(gameItem, payload, payResultListener);
                        }
                    }
            );
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d(TAG, "Cancle click");
                            dialog.dismiss();

                            if (payResultListener != null) {
                                payResultListener.onFinish(2);
                            }
                        }
                    });
            AlertDialog mockAlertDialog = builder.create();
            // Back or an outside touch can close the dialog; only the two buttons report a result.
            mockAlertDialog.setCancelable(true);
            mockAlertDialog.show();

        } catch (Exception ex) {
            Log.e(TAG, "", ex);

            payResultListener.onFinish(-1);
        }
    }

    /**
     * 通知审核服务器
     *
     * @param gameItem
     * @param payload
     * @param payResultListener
     */
    private void payWithApprovalNotify(final IGGGameItem gameItem,
                                       final IGGPaymentPayload payload,
                                       final IGGGeneralPayResultListener payResultListener) {
        // The review flag is checked again at click time, and outside review no mock payment goes
        // through and -1 is reported.
        if (!IGGConfigurationManager.sharedInstance().configuration().inComplianceReview()) {
            Log.e(TAG, "不处于合规性审查，不能进行模拟支付。");
            payResultListener.onFinish(-1);

        } else {
            String walletId = IGGConfigurationManager.sharedInstance().configuration().getComplianceReviewConfiguration().getWalletId();
            String account = IGGSessionManager.sharedInstance().currentSession().getIGGId();
            // The item id is turned into a string, so 1001 becomes "1001".
            String itemID = gameItem.getId() + "";
            String currency = "CNY";

            // Builds the transaction data as a normal in-app item order for this account, with an
            // empty third argument and the game's payload.
            String transData = IGGGatewayPayload.generateInAppItemPayload(account, IGGSDKConstant.OrderType.NORMAL, "", payload);

            // Sends the wallet id from the compliance review configuration. The callback maps an
            // empty exception to 1 and anything else to -1.
            paymentService.getApprovalAppNotify(walletId, account, itemID, "1", currency, transData,
                    new ApprovalAppNotifyListener() {
                        @Override
                        public void onComplete(IGGException ex) {
                            if (payResultListener != null) {
                                if (ex.isNone()) {
                                    payResultListener.onFinish(1);
                                } else {
                                    payResultListener.onFinish(-1);
                                }
                            }
                        }
                    });

        }
    }


}

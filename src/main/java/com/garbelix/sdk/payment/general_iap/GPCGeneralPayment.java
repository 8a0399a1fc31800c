/*
 * Drives QR-code and mock in-app payments for a game item, and leaves the backend service to
 * subclasses through getGeneralPayService. In the QR flow, payWithQRCode hands off to the
 * restriction check. When that check's listener receives a code from the service, the code is
 * rendered to a JPEG file and an observation task is started that polls the service until the
 * order is reported paid or the task is stopped. The mock flow shows a buy/cancel dialog; on buy
 * it asks the payment service for an approval notification, which is only allowed while the
 * configuration is in compliance review. The currency and symbol chosen at construction are shared
 * by the dialog's price and the notification's currency code.
 */
package com.garbelix.sdk.payment.general_iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenDefaultCompatProxy;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.generalpayment.R;
import com.garbelix.sdk.payment.bean.GPCCurrency;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCGatewayPayload;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestrictionRuleImposedOn;
import com.garbelix.sdk.payment.external.ExPaymentService;
import com.garbelix.sdk.payment.general_iap.bean.GPCGeneralPaymentQRCode;
import com.garbelix.sdk.payment.general_iap.service.GPCGeneralPayService;
import com.garbelix.sdk.payment.listener.PaymentQRPayListener;
import com.garbelix.sdk.payment.listener.PaymentQRWaitingForPayListener;
import com.garbelix.sdk.payment.service.bean.GPCQRPayResponse;
import com.garbelix.sdk.payment.service.bean.GPCQRWaitingForPayResult;
import com.garbelix.sdk.payment.service.listener.ApprovalAppNotifyListener;
import com.garbelix.sdk.utils.factory.PaymentFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;
import com.garbelix.util.QRCodeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Subclasses supply the service and may override the restriction check. The activity hosts the
 * dialog and is also the context whose cache directory can hold QR images.
 */
public abstract class GPCGeneralPayment {
    private static final String TAG = "GPCGeneralPayment";
    /**
     * Delay before the observation task's first wait request: start() posts the task's run this
     * long afterwards, so the default of 5000 ms means the first poll goes out about 5 s after
     * start.
     */
    public static int DEFAULT_SLEEPING_TIME = 5 * 1000;  // milliseconds

    /**
     * Timeout passed with every wait request to the service. A poll that ends without a paid
     * result is reissued, so this bounds one request, not the whole wait.
     */
    public static int DEFAULT_WAITING_TIMEOUT = 20 * 1000; // milliseconds

    protected Activity activity;

    protected ExPaymentService paymentService;

    /**
     * Defaults to RMB with the ￥ symbol. The third constructor replaces both, and both are read by
     * the mock dialog and the approval notification.
     */
    protected GPCCurrency.Currency currency = GPCCurrency.Currency.RMB;

    protected String currencySymbol ="￥";

    protected GPCSSOTokenCompatProxy ssoTokenProxy;

    public GPCGeneralPayment(Activity activity) {
        this.activity = activity;
        paymentService = PaymentFactory.getExPaymentService();
        ssoTokenProxy = new GPCSSOTokenDefaultCompatProxy();
    }

    public GPCGeneralPayment(Activity activity, GPCSSOTokenCompatProxy ssoTokenProxy) {
        this.activity = activity;
        paymentService = PaymentFactory.getExPaymentService();
        this.ssoTokenProxy = ssoTokenProxy;
    }

    public GPCGeneralPayment(Activity activity, GPCCurrency.Currency currency, String currencySymbol) {
        this.activity = activity;
        this.currency = currency;
        this.currencySymbol = currencySymbol;
        paymentService = PaymentFactory.getExPaymentService();
    }

    /**
     * 通过获取二维码进行支付。
     * 内置了二维码生成及获取等待支付结果的轮循。若集成方要自定义生成二维码则可使用 getQRPay 方法替换该方法。
     *
     * @param item 待购买的商品。
     * @param purchaseRestriction 商品购买限制。
     * @param payload 游戏侧透传数据。
     * @param listener 二维码生成的结果返回。
     */
    public void payWithQRCode(final GPCGameItem item, GPCPurchaseRestriction purchaseRestriction, final GPCPaymentPayload payload,
                              final GPCQRCodePaymentListener listener) {
        // The restriction check owns the flow from here. Only when it calls onSuccess is an image
        // saved and polling started; a restriction or a failure goes straight to the caller's
        // listener.
        checkPurchaseRestriction(item, purchaseRestriction, payload, new QRCodeListener() {
            @Override
            public void onSuccess(final GPCGeneralPaymentQRCode qrCode) {
                LogUtils.d(TAG, "payWithQRCode success.");
                // Renders the code's data, which is the service's code URL, as a 300×300 bitmap
                // and stores the saved file path, which is null if writing the file failed.
                qrCode.setPath(saveQRCodeImage(QRCodeUtils.createQRCodeBitmap(qrCode.getData(), 300, 300), activity));
                final GPCQRCodePaymentObservationTaskImpl task = createObservationTask(qrCode, new GPCQRWaitingForPayResultListener() {
                    @Override
                    public void onPaid(GPCGeneralPaymentQRCode qrCode) {
                        //没有交易信息
                        listener.onSuccess(qrCode);
                    }
                });
                // The task is started before the caller receives it, so its first poll is already
                // scheduled DEFAULT_SLEEPING_TIME later and the caller can end polling with
                // stop().
                task.start();
                listener.onQRCodeGenerated(qrCode, task);
            }

            @Override
            public void onRestriction(GPCPurchaseRestrictionRuleImposedOn rule) {
                listener.onRestriction(rule);
            }

            @Override
            public void onFailed(GPCException exception) {
                listener.onQRCodeGenerationFailed(exception);
            }
        });
    }

    /**
     * Writes the bitmap as a quality-100 JPEG whose name is unique per call (QR_<random
     * UUID>_<millis>.jpeg). It goes under the loop-clean directory when ModulesManager is
     * initialised, otherwise under the app cache directory. Returns the absolute path, or null
     * after logging an IOException. The stream is closed in finally whether or not the write
     * succeeded.
     */
    protected static String saveQRCodeImage(final Bitmap bitmap, final Context context) {
        String backgroundUrl = context.getCacheDir().getAbsolutePath();
        if (ModulesManager.isInited()) {
            backgroundUrl = ModulesManager.pathModule().getLoopCleanDir();
        }
        String imageName = "QR_" + UUID.randomUUID() + "_" + System.currentTimeMillis() + ".jpeg";
        File imageFile = new File(backgroundUrl, imageName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            return imageFile.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.e(TAG, "", e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                LogUtils.e(TAG, "", e);
            }
        }
        return null;
    }

    /**
     * Builds, without starting, a task whose run issues a wait request for this code's serial
     * number. The same listener reissues that request after every unpaid or failed response until
     * a paid result arrives or the task is stopped. resultListener is called only on a paid
     * result, and after that no request is reissued.
     */
    protected GPCQRCodePaymentObservationTaskImpl createObservationTask(final GPCGeneralPaymentQRCode qrCode, final GPCQRWaitingForPayResultListener resultListener) {
        return new GPCQRCodePaymentObservationTaskImpl(qrCode, new GPCQRCodePaymentObservationTaskImpl.TaskRunnable() {
            @Override
            public void run(final GPCQRCodePaymentObservationTask task) {
                getGeneralPayService().getWaitingForQRPay(
                        qrCode.getSn(),
                        DEFAULT_WAITING_TIMEOUT,
                        new PaymentQRWaitingForPayListener() {
                            @Override
                            public void onSuccess(GPCQRWaitingForPayResult result) {
                                LogUtils.i(TAG, "response QR Code.isPaid:" + result.isPaid() + ",isStop:" + task.isStopped());
                                // The stop flag is read on each response, so stop() takes effect
                                // once the in-flight request returns; a stopped task neither
                                // reports payment nor polls again.
                                if (!task.isStopped()) {
                                    if (result.isPaid()) {
                                        //没有交易信息
                                        resultListener.onPaid(qrCode);
                                    } else {
                                        //再次等待支付结果
                                        getGeneralPayService().getWaitingForQRPay(
                                                qrCode.getSn(),
                                                DEFAULT_WAITING_TIMEOUT,
                                                this
                                        );
                                    }
                                }
                            }

                            @Override
                            public void onFailed(GPCException e) {
                                LogUtils.i(TAG, "response QR Code onFailed, isStop:" + task.isStopped());
                                // 遇到异常后，继续进行等待
                                if (!task.isStopped()) {
                                    //再次等待支付结果
                                    getGeneralPayService().getWaitingForQRPay(
                                            qrCode.getSn(),
                                            DEFAULT_WAITING_TIMEOUT,
                                            this
                                    );
                                }
                            }
                        }
                );
            }
        });
    }

    /**
     * Hook run first by payWithQRCode. It is empty here, so the QR flow continues only if a
     * subclass override calls one of the listener's methods.
     */
    protected void checkPurchaseRestriction(final GPCGameItem item, GPCPurchaseRestriction purchaseRestriction, final GPCPaymentPayload payload,
                                            final QRCodeListener listener) {
    }

    /**
     * Asks the service for a QR payment for one unit of the item, as a NORMAL order with an empty
     * transaction ID. The current session's IGG ID goes into the gateway payload. On success, the
     * returned code URL becomes the QR data and the serial number becomes the key that the
     * observation task later polls.
     */
    protected void requestQRCode(final GPCGameItem item, GPCPaymentPayload payload, final QRCodeListener listener) {
        final String iggId = GPCSessionManager.sharedInstance().currentSession().getIGGId();
        String iapItemId = item.getId()+"";
        String quantity = 1+"";
        String transactionId = "";
        GPCSDKConstant.OrderType orderType = GPCSDKConstant.OrderType.NORMAL;
        String gatewayPayload = GPCGatewayPayload.generateInAppItemPayload(iggId, orderType, transactionId, payload);
        getGeneralPayService().getQRPay(iggId, iapItemId, quantity, gatewayPayload, new PaymentQRPayListener() {
            @Override
            public void onSuccess(GPCQRPayResponse response) {
                GPCGeneralPaymentQRCode qrCode = new GPCGeneralPaymentQRCode();
                qrCode.setData(response.getCodeURL());
                qrCode.setSn(response.getSn());

                qrCode.setRelatedItem(item);
                listener.onSuccess(qrCode);
            }

            @Override
            public void onFailed(GPCException e) {
                listener.onFailed(e);
            }
        });
    }

    /**
     * Buy forwards to requestApprovalNotify. Cancel dismisses the dialog and fails with code
     * 121104. Any exception while filling, building or showing the dialog fails with 121101.
     */
    protected void showMockPaymentDialog(final GPCGameItem gameItem, final GPCPaymentPayload payload, final GPCGeneralPayResultListener resultListener){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View v = activity.getLayoutInflater().inflate(R.layout.gpc_a_gp_dialog_mock_payment, null);
        ((TextView)v.findViewById(R.id.tv_product_name)).setText(gameItem.getTitle());
        TextView tvPrice = v.findViewById(R.id.tv_price);
        // The price is formatted in this instance's currency, the one its symbol and the approval
        // notify name.
        gameItem.getPurchase().setCurrency(currency);

        try {

            tvPrice.setText(currencySymbol + " " + gameItem.getPurchase().getFormattedPrice());

            builder.setView(v);
            builder.setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    LogUtils.d(TAG, "comfirm click");
                    requestApprovalNotify(gameItem, payload, resultListener);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    LogUtils.d(TAG, "Cancle click");
                    dialog.dismiss();
                    if(resultListener != null){
                        resultListener.onFailed(GPCException.exception("121104"));
                    }
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(true);
            alertDialog.show();

        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            resultListener.onFailed(GPCException.exception("121101"));
        }

    }


    /**
     * Sends the mock purchase to the payment service as an approval notification for one unit. It
     * uses the wallet ID from the compliance-review configuration and the ISO 4217 name of this
     * instance's currency. Outside compliance review it fails at once with 121102. A service error
     * is wrapped as 121103 with the original as its cause, and onSuccess is reached only when the
     * returned exception reports none.
     */
    private void requestApprovalNotify(final GPCGameItem item, GPCPaymentPayload payload, final GPCGeneralPayResultListener resultListener){
        if(!GPCConfigurationManager.sharedInstance().configuration().inComplianceReview()){
            LogUtils.e(TAG, "不处于合规性审查，不能进行模拟支付。");
            resultListener.onFailed(GPCException.exception("121102"));
            return ;
        }
        String walletId = GPCConfigurationManager.sharedInstance().configuration().getComplianceReviewConfiguration().getWalletId();
        String iggId = GPCSessionManager.sharedInstance().currentSession().getIGGId();
        String itemId = item.getId() + "";
        String quantity = 1 + "";
        String currencyCode = GPCCurrency.getISO4217DisplayName(currency); //货币单位
        String gatewayPayload = GPCGatewayPayload.generateInAppItemPayload(iggId, GPCSDKConstant.OrderType.NORMAL, "", payload);
        paymentService.getApprovalAppNotify(walletId, iggId, itemId, quantity, currencyCode, gatewayPayload, new ApprovalAppNotifyListener() {
            @Override
            public void onComplete(GPCException exception) {
                if (resultListener != null) {
                    if(exception.isNone()){
                        LogUtils.d(TAG, "getApprovalAppNotify success.");
                        resultListener.onSuccess();
                    }else {
                        LogUtils.e(TAG, "getApprovalAppNotify error.");
                        resultListener.onFailed(GPCException.exception("121103", null, null, exception));
                    }
                }
            }
        });
    }

    /**
     * Service that every QR request and wait request goes through; it is fetched anew for each
     * request, not cached in this class.
     */
    protected abstract GPCGeneralPayService getGeneralPayService ();

    /**
     * Callback for the restriction check and the QR request: onRestriction comes from the parent
     * interface, and onSuccess carries a generated code.
     */
    interface QRCodeListener extends GPCRestrictionListener{

        @Override
        void onFailed(GPCException exception);

        void onSuccess(GPCGeneralPaymentQRCode qrCode);
    }
}

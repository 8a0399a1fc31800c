package com.garbelix.sdk.payment.external;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCAntiAddictionResult;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction;
import com.garbelix.sdk.payment.listener.GPCPaymentAntiAddictionResultListener;
import com.garbelix.sdk.payment.listener.PaymentAdvanceOrderDataListener;
import com.garbelix.sdk.payment.service.PaymentService;
import com.garbelix.sdk.payment.service.listener.ApprovalAppNotifyListener;

/**
 * The payment server's calls for general payments: approval in compliance review, WeChat orders
 * and the anti-addiction quota.
 */
public class ExPaymentService extends PaymentService {

    /**
     * Tells the server a purchase approved in compliance review, paid from the review wallet.
     */
    public void getApprovalAppNotify(String walletId, String iggId, String itemId, String quantity, String currency,
                                     String gatewayPayload, final ApprovalAppNotifyListener listener) {
        post("/pay/gateway/approval/app/notify", params("code", walletId, "u_id", iggId, "item_id", itemId, "quantity", quantity,
                "currency", currency, "payload", gatewayPayload), (exception, data) -> listener.onComplete(exception));
    }

    /**
     * The answer is the prepay order for the WeChat app (isSuccess), or the server's error with its
     * "code".
     */
    public void getWeChatOrder(String userId, String productId, String title, String price, String quantity,
                               String gatewayPayload, final PaymentAdvanceOrderDataListener listener) {
        post("/pay/gateway/wechat/app/create", params("u_id", userId, "item_id", productId, "title", title, "price", price,
                "quantity", quantity, "payload", gatewayPayload), (exception, data) -> {
            if (exception.isOccurred() && data == null) {
                listener.onPaymentLoadDataFinished(exception, false, null);
            } else {
                listener.onPaymentLoadDataFinished(GPCException.noneException(), exception.isNone(), data.toString());
            }
        });
    }

    /**
     * Which of the restriction's limits the purchase of the item would pass, for the account of the
     * web SSO token.
     */
    public void antiAddiction(String ssoToken, int itemId, String payMethod, GPCPurchaseRestriction restriction, String currency,
                              final GPCPaymentAntiAddictionResultListener listener) {
        post("/pay/hub/anti_addiction", params("token", ssoToken, "item_id", String.valueOf(itemId), "pay_method", payMethod,
                "single", String.valueOf(restriction.getSingle()), "monthly", String.valueOf(restriction.getMonthly()),
                "daily", String.valueOf(restriction.getDaily()), "currency", currency),
                (exception, data) -> listener.onComplete(exception, exception.isOccurred() ? null : new GPCAntiAddictionResult(data)));
    }
}

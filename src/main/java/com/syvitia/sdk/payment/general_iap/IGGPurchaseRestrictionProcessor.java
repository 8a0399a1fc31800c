/*
 * Checks one item purchase against a per-purchase cap and a monthly cap locally, then against
 * account, device and quota limits on the server, and reports a single result code. process
 * returns early for the local cases. Otherwise it requests the limit state, retries once through
 * processFallback on failure, and converts the server's answer in dispatchLimitResult. Codes are 1
 * allowed, -5 request failed twice, -6 account, -8 device, -9 over the single cap, and -10 for the
 * monthly setting or an exhausted quota.
 */
package com.syvitia.sdk.payment.general_iap;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentLimitStateResult;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.general_iap.service.PurchaseRestrictionProcessor;
import com.syvitia.sdk.payment.listener.PaymentLimitStateWithPriorityListener;
import com.syvitia.sdk.utils.factory.PaymentFactory;

/**
 * 支付限制处理器，处理单笔金额、月度金额、“账号限制”、“设备限制”与“防沉迷金额限制”
 */
public class IGGPurchaseRestrictionProcessor implements PurchaseRestrictionProcessor {

    /** 游戏Id */
    protected String gameId;

    /** IGG Id */
    protected String iggId;

    /** 道具信息 */
    protected IGGGameItem gameItem;

    /** 支付限制信息 */
    protected IGGPurchaseRestriction restriction;

    public IGGPurchaseRestrictionProcessor(String gameId, String iggId, IGGGameItem gameItem,
                                           IGGPurchaseRestriction restriction) {
        this.gameId = gameId;
        this.iggId = iggId;
        this.gameItem = gameItem;
        this.restriction = restriction;
    }

    @Override
    public void process(final PaymentPurchaseRestrictionProcessResultListener listener) {
        //判断道具价格是否超出单笔限额
        if (0.0 != restriction.getSingle() && restriction.getSingle() < gameItem.getPurchase().getUSDPrice()) {
            // A single cap of 0 skips this check; otherwise an item whose USD price is above the
            // cap is refused, e.g. cap 50.0 and price 99.99 gives -9 with no server call.
            listener.onFinished(IGGException.noneException(), -9);
            return;
        }
        // A monthly value of -1 refuses the purchase outright with the same -10 code as a
        // server-side exhausted quota.
        if (-1.0 == restriction.getMonthly()) {
            listener.onFinished(IGGException.noneException(), -10);
            return;
        }
        // A monthly value of 0 allows the purchase at once, without contacting the server for
        // account or device limits.
        if (0.0 == restriction.getMonthly()) {
            listener.onFinished(IGGException.noneException(), 1);
            return;
        }
        //向服务端请求限制状态
        PaymentFactory.getExPaymentService().requestLimitState(iggId, gameId, gameItem.getId(), restriction, new PaymentLimitStateWithPriorityListener() {
            @Override
            public void onPaymentLimitStateFinished(IGGException error, IGGPaymentLimitStateResult result) {

                // Like the other processor, the first failure is hidden and retried once before
                // any error reaches the listener.
                if (error.isOccurred()) {
                    // 如果获取限制状态失败，则重新请求一次。
                    processFallback(listener);
                    return;
                }

                dispatchLimitResult(result, listener);
            }
        });

    }

    /**
     * 重新请求一次限制状态，仍失败则返回错误
     */
    protected void processFallback(final PaymentPurchaseRestrictionProcessResultListener listener) {

        PaymentFactory.getExPaymentService().requestLimitState(iggId, gameId, gameItem.getId(), restriction, new PaymentLimitStateWithPriorityListener() {
            @Override
            public void onPaymentLimitStateFinished(IGGException error, IGGPaymentLimitStateResult result) {

                if (error.isOccurred()) {
                    // After the second failure the error is passed on together with -5.
                    listener.onFinished(error, -5);
                    return;
                }

                dispatchLimitResult(result, listener);
            }
        });

    }

    /**
     * 根据返回结果，转换为限制结果码
     */
    protected void dispatchLimitResult(IGGPaymentLimitStateResult result, PaymentPurchaseRestrictionProcessResultListener listener) {
        //1没限制 -6账号限制  -8设备限制 -10金额限制
        int value = 1;
        // Only a result flagged as limited changes the code; a limited result of a kind not listed
        // still yields 1, and a null result throws.
        if (result.isLimit()) {
            switch (result.getLimitation()) {
                case IGGPaymentPurchaseLimitationUser:
                    value = -6;
                    break;
                case IGGPaymentPurchaseLimitationDevice:
                    value = -8;
                    break;
                case IGGPaymentPurchaseLimitationRunOutOfQuota:
                    value = -10;
                    break;
                default:
                    break;
            }
        }
        listener.onFinished(IGGException.noneException(), value);
    }

}

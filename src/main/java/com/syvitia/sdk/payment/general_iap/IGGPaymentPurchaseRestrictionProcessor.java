/*
 * Decides whether one item purchase is blocked by account, device or anti-addiction quota limits.
 * It asks the payment service for the item's limit state and folds the answer into one bit mask.
 * process sends the request with the anti-addiction switch as 1 or 0 and the period cost quota. On
 * failure, processFallback sends the same request once more. Each successful answer goes through
 * dispatchLimitResult, and the outcome reaches the listener through onFinished: either the
 * combined mask with no error or, after a second failure, the error with -1.
 */
package com.syvitia.sdk.payment.general_iap;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentLimitStateResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseRestriction;
import com.syvitia.sdk.payment.general_iap.service.PaymentPurchaseRestrictionProcessor;
import com.syvitia.sdk.payment.listener.IGGPaymentLimitStateListener;
import com.syvitia.sdk.utils.factory.PaymentFactory;

import java.util.List;

/**
 * 通用支付限制处理器，处理“账号限制”、“设备限制”与“防沉迷金额限制”
 */
public class IGGPaymentPurchaseRestrictionProcessor implements PaymentPurchaseRestrictionProcessor {

    /** 游戏Id */
    protected String gameId;

    /** IGG Id */
    protected String iggId;

    /** 道具Id */
    protected int itemId;

    /** 通用支付限制 */
    protected IGGPaymentPurchaseRestriction restriction;

    /**
     * Fields are kept as given; restriction must be non-null because process reads its
     * anti-addiction switch and quota from it.
     */
    public IGGPaymentPurchaseRestrictionProcessor(String gameId, String iggId, int itemId,
                                                  IGGPaymentPurchaseRestriction restriction) {
        this.gameId = gameId;
        this.iggId = iggId;
        this.itemId = itemId;
        this.restriction = restriction;
    }

    @Override
    public void process(final PaymentPurchaseRestrictionProcessResultListener listener) {

        PaymentFactory.getExPaymentService().requestLimitState(iggId, gameId, itemId, restriction.isAntiAddictionEnable()?1:0, restriction.getAntiAddictionPeriodCostQuota(), new IGGPaymentLimitStateListener() {
            @Override
            public void onPaymentLimitStateFinished(IGGException error, List<IGGPaymentLimitStateResult> results) {

                // The first failure is not reported to the caller; it triggers one repeat of the
                // same request, so a passing error costs one more round trip.
                if (error.isOccurred()) {
                    // 如果获取限制状态失败，则重新请求一次。
                    processFallback(listener);
                    return;
                }
                // 根据返回结果，汇总所有限制类别(防沉迷限制通道、账号限制通道、设备限制通道)
                dispatchLimitResult(results, listener);
            }
        });

    }

    /**
     * 重新请求一次限制状态，仍失败则返回错误
     */
    protected void processFallback(final PaymentPurchaseRestrictionProcessResultListener listener) {

        PaymentFactory.getExPaymentService().requestLimitState(iggId, gameId, itemId, restriction.isAntiAddictionEnable()?1:0, restriction.getAntiAddictionPeriodCostQuota(), new IGGPaymentLimitStateListener() {
            @Override
            public void onPaymentLimitStateFinished(IGGException error, List<IGGPaymentLimitStateResult> results) {

                // There is no further retry here: the second failure is passed on with -1 in place
                // of a mask.
                if (error.isOccurred()) {
                    listener.onFinished(error, -1);
                    return;
                }

                dispatchLimitResult(results, listener);
            }
        });

    }

    /**
     * 根据返回结果，汇总所有限制类别
     */
    protected void dispatchLimitResult(List<IGGPaymentLimitStateResult> results, PaymentPurchaseRestrictionProcessResultListener listener) {

        // Starts from the no-limitation value and ORs in one value per active limit, so several
        // limits combine; for example, a user limit plus a device limit yields the User value OR
        // the Device value, and the caller can test each bit on its own.
        int result = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue();

        // Results whose isLimit is false add nothing, as do limitation kinds other than the three
        // handled; a null list would make this loop throw NullPointerException.
        for (IGGPaymentLimitStateResult stateResult : results) {
            if (!stateResult.isLimit()) {
                continue;
            }
            switch (stateResult.getLimitation()) {
                case IGGPaymentPurchaseLimitationUser:
                    result |= IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser.getValue();
                    break;
                case IGGPaymentPurchaseLimitationDevice:
                    result |= IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice.getValue();
                    break;
                case IGGPaymentPurchaseLimitationRunOutOfQuota:
                    result |= IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationRunOutOfQuota.getValue();
                    break;
                default:
                    break;
            }
        }
        listener.onFinished(IGGException.noneException(), result);
    }

}

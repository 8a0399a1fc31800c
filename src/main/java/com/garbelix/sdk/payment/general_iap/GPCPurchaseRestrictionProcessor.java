/*
 * Decides which purchase restriction blocks or limits buying one game item, and reports the
 * outcome to a listener as an exception plus an optional rule. The monthly limit alone settles two
 * cases locally. Otherwise the remote anti-addiction check is called with the SSO token, item ID,
 * pay method, configured restriction and ISO 4217 currency name, and its answer is mapped to a
 * rule. Flags in the answer are tested in a fixed order (single, then monthly, then daily), so the
 * first match wins.
 */
package com.garbelix.sdk.payment.general_iap;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCAntiAddictionResult;
import com.garbelix.sdk.payment.bean.GPCCurrency;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestrictionRuleImposedOn;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestrictionRuleType;
import com.garbelix.sdk.payment.general_iap.service.PurchaseRestrictionProcessor;
import com.garbelix.sdk.payment.listener.GPCPaymentAntiAddictionResultListener;
import com.garbelix.sdk.utils.factory.PaymentFactory;
import com.garbelix.util.LogUtils;

public class GPCPurchaseRestrictionProcessor implements PurchaseRestrictionProcessor {

    private static final String TAG = "GPCPurchaseRestrictionP";

    /**
     * Pay method, item and configured limits are fixed at construction and read each time process
     * runs.
     */
    protected String payMethod;
    protected GPCGameItem gameItem;
    protected GPCPurchaseRestriction restriction;

    public GPCPurchaseRestrictionProcessor(String payMethod, GPCGameItem gameItem, GPCPurchaseRestriction restriction) {
        this.payMethod = payMethod;
        this.gameItem = gameItem;
        this.restriction = restriction;
    }

    @Override
    public void process(String ssoToken, final GPCCurrency.Currency currency, final PaymentPurchaseRestrictionProcessResultListener listener) {
        // -1 means purchasing is not allowed, 0 means unlimited
        if (-1.0 == restriction.getMonthly()) {
            LogUtils.i(TAG, "not allowed Restriction");
            // The refusal is reported with a none exception; only the rule's NOT_ALLOWED type
            // marks the purchase as blocked.
            GPCPurchaseRestrictionRuleImposedOn rule = new GPCPurchaseRestrictionRuleImposedOn();
            rule.setRuleType(GPCPurchaseRestrictionRuleType.NOT_ALLOWED);
            listener.onFinished(GPCException.noneException(), rule);
        } else if (0.0 == restriction.getMonthly()) {
            LogUtils.i(TAG, "unlimited");
            // A null rule means the item is unlimited, and no remote call is made.
            listener.onFinished(GPCException.noneException(), null);
        } else {
            LogUtils.i(TAG, "payMethod:" + payMethod);
            // Any other monthly value, such as 500, goes to the remote check, and the listener is
            // answered from its callback.
            PaymentFactory.getExPaymentService().antiAddiction(ssoToken, gameItem.getId(), payMethod, restriction, GPCCurrency.getISO4217DisplayName(currency), new GPCPaymentAntiAddictionResultListener() {
                @Override
                public void onComplete(GPCException exception, GPCAntiAddictionResult antiAddictionResult) {
                    // A failed remote check passes its error through with no rule.
                    if (exception.isOccurred()) {
                        listener.onFinished(exception, null);
                    } else {
                        LogUtils.i(TAG, "itemId:" + gameItem.getId());

                        GPCPurchaseRestrictionRuleImposedOn rule = new GPCPurchaseRestrictionRuleImposedOn();
                        // Every rule built from the remote result carries the currency the check
                        // was made in.
                        rule.setCurrency(currency);

                        // The single-purchase limit is consulted only when it is configured
                        // (non-zero) and flagged by the result. Its quota is that single limit,
                        // while the used and remaining amounts come from the monthly counters. An
                        // exception thrown while reading the result here is logged, and evaluation
                        // falls through to the monthly check.
                        if (0.0 != restriction.getSingle()) {
                            try {
                                if (antiAddictionResult.getRestriction().isSingle()) {
                                    LogUtils.i(TAG, "Single Restriction");
                                    rule.setRuleType(GPCPurchaseRestrictionRuleType.SINGLE);
                                    rule.setUsedQuote(antiAddictionResult.getUsedQuota().getMonthly());
                                    rule.setRemainingQuota(antiAddictionResult.getRemainingQuota().getMonthly());
                                    rule.setQuota(restriction.getSingle());
                                    listener.onFinished(GPCException.noneException(), rule);
                                    return;
                                }
                            } catch (Exception e) {
                                LogUtils.e(TAG, "", e);
                            }
                        }
                        // Monthly is tested before daily, so when the result flags both, the rule
                        // reports the monthly quota and counters.
                        if (antiAddictionResult.getRestriction().isMonthly()) {
                            LogUtils.i(TAG, "Monthly Restriction");
                            rule.setQuota(restriction.getMonthly());
                            rule.setUsedQuote(antiAddictionResult.getUsedQuota().getMonthly());
                            rule.setRemainingQuota(antiAddictionResult.getRemainingQuota().getMonthly());
                            rule.setRuleType(GPCPurchaseRestrictionRuleType.MONTH);
                            listener.onFinished(GPCException.noneException(), rule);
                            return;
                        } else if (antiAddictionResult.getRestriction().isDaily()) {
                            LogUtils.i(TAG, "Daily Restriction");
                            rule.setQuota(restriction.getDaily());
                            rule.setUsedQuote(antiAddictionResult.getUsedQuota().getDaily());
                            rule.setRemainingQuota(antiAddictionResult.getRemainingQuota().getDaily());
                            rule.setRuleType(GPCPurchaseRestrictionRuleType.DAILY);
                            listener.onFinished(GPCException.noneException(), rule);
                            return;
                        } else {
                            // With no flag set, a rule with a null type is still returned, filled
                            // with the monthly quota and counters, unlike the 0 case above, which
                            // returns no rule.
                            LogUtils.i(TAG, "Unlimit.");
                            rule.setQuota(restriction.getMonthly());
                            rule.setUsedQuote(antiAddictionResult.getUsedQuota().getMonthly());
                            rule.setRemainingQuota(antiAddictionResult.getRemainingQuota().getMonthly());
                            rule.setRuleType(null);
                            listener.onFinished(GPCException.noneException(), rule);
                        }
                    }
                }
            });
        }
    }


}

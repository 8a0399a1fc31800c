/*
 * Mutable bean filled field by field through its setters to describe the limit a purchase met; a
 * fresh instance has a null rule type, zero for every amount and a null currency.
 */
package com.garbelix.sdk.payment.bean;

/**
 * The limit a purchase met: its type (null for none), the quota, what is used and what remains.
 */
public class GPCPurchaseRestrictionRuleImposedOn {
    private GPCPurchaseRestrictionRuleType ruleType;
    /**
     * The amount already spent toward the quota, kept as a double in the currency set with
     * setCurrency.
     */
    private double usedQuote;
    private double remainingQuota;
    private double quota;
    private GPCCurrency.Currency currency;

    public GPCPurchaseRestrictionRuleType getRuleType() {
        return ruleType;
    }

    public void setRuleType(GPCPurchaseRestrictionRuleType ruleType) {
        this.ruleType = ruleType;
    }

    public double getUsedQuote() {
        return usedQuote;
    }

    public void setUsedQuote(double usedQuote) {
        this.usedQuote = usedQuote;
    }

    public void setRemainingQuota(double remainingQuota) {
        this.remainingQuota = remainingQuota;
    }

    public void setQuota(double quota) {
        this.quota = quota;
    }

    public void setCurrency(GPCCurrency.Currency currency) {
        this.currency = currency;
    }
}

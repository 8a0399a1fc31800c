/*
 * Which limit stopped a purchase: all buying, one purchase, a month or a day.
 */
package com.garbelix.sdk.payment.bean;

public enum GPCPurchaseRestrictionRuleType {
    NOT_ALLOWED, SINGLE, MONTH, DAILY
}

/*
 * Holds optional look settings for the verification panel. The header color must be a string that
 * Color.parseColor accepts, and an empty or null one is ignored. The back icon is a drawable
 * resource id, where 0 keeps the layout default.
 */
package com.garbelix.sdk.realname.bean;

public class GPCRealNameVerificationAppearance {

    /**
     * 头部背景颜色，需为 Color.parseColor 可解析的值，如 "#D22B2B"
     */
    private String headerBackgroundColor;


    /**
     * 後退按鈕圖標
     */
    private int backBtnIcon = 0;

    public String getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    public void setHeaderBackgroundColor(String headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
    }

    public int getBackBtnIcon() {
        return backBtnIcon;
    }

    public void setBackBtnIcon(int backBtnIcon) {
        this.backBtnIcon = backBtnIcon;
    }
}

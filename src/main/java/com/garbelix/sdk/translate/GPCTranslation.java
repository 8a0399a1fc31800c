package com.garbelix.sdk.translate;

/**
 * One translated text with the text it was translated from.
 */
public class GPCTranslation {
    private final String sourceText;
    private final String text;

    public GPCTranslation(String sourceText, String text) {
        this.sourceText = sourceText;
        this.text = text;
    }

    public String getSourceText() {
        return sourceText;
    }

    public String getText() {
        return text;
    }
}

/*
 * Carries one immutable text to translate, handed to the translator as a request's source.
 */
package com.garbelix.sdk.translate;

/**
 * A text to be translated.
 */
public class GPCTranslationSource {
    private final String text;

    public GPCTranslationSource(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

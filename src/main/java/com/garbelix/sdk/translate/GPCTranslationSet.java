/*
 * Holds a translation type and the ordered translations of one request. getByIndex reads straight
 * from the stored list, so an index outside it throws IndexOutOfBoundsException.
 */
package com.garbelix.sdk.translate;

import com.garbelix.sdk.GPCSDKConstant;

import java.util.List;

/**
 * The translations of one request, in the order of its sources.
 */
public class GPCTranslationSet {
    private final GPCSDKConstant.GPCTranslationType type;
    private final List<GPCTranslation> translations;

    public GPCTranslationSet(GPCSDKConstant.GPCTranslationType type, List<GPCTranslation> translations) {
        this.type = type;
        this.translations = translations;
    }

    public GPCSDKConstant.GPCTranslationType getType() {
        return type;
    }

    public GPCTranslation getByIndex(int index) {
        return translations.get(index);
    }
}

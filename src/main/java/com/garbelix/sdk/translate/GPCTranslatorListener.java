package com.garbelix.sdk.translate;

import com.garbelix.sdk.error.GPCException;

import java.util.List;

public interface GPCTranslatorListener {
    void onTranslated(GPCTranslationSet translationSet);

    /**
     * items: the sources that were not translated.
     */
    void onFailed(GPCException exception, List<GPCTranslationSource> items);
}

package com.garbelix.sdk.kit.stub;

import android.app.Application;

/**
 * The SDK's feature modules of one set-up, as Kungfu hands them out; each area adds the getter of
 * its own.
 */
public class Modules {
    private final Application application;

    Modules(Application application) {
        this.application = application;
    }
}

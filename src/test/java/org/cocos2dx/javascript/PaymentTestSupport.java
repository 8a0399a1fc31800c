/*
 * Base for the Robolectric payment and operations tests. Before each test it clears the paid flags
 * of the four payment entry points and the billing catalogue. It then starts a fresh backend,
 * clears the recorded JavaScript, builds AppActivity and logs a guest in. After each test it
 * clears the flags again and stops the backend. Subclasses read backend, activity and iggId, and
 * may call startSdk again with a compliance review configuration.
 */
package org.cocos2dx.javascript;

import com.android.billingclient.api.BillingClient;
import com.alipay.sdk.app.PayTask;
import com.garbelix.sdk.GPCComplianceReviewConfiguration;
import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestrictionRuleImposedOn;
import com.garbelix.sdk.payment.general_iap.GPCGeneralPayResultListener;
import com.quicksdk.Payment;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import standin.backend.Backend;

/** The SDK set up against the stand-in backend, a guest logged in; the stores unpaid. */
abstract class PaymentTestSupport {
    /**
     * Aliases the bridge's static evaluated list, which collects the JavaScript strings sent to
     * the game side. setUp clears it because the static list outlives each test.
     */
    protected final List<String> evaluated = Cocos2dxJavascriptJavaBridge.evaluated;
    protected Backend backend;
    protected AppActivity activity;
    protected String iggId;

    @Before
    public void setUp() throws Exception {
        // The flags are static, so resetting them both here and in stopBackend keeps a paid state
        // from leaking into the next test.
        BillingClient.paid = PayTask.paid = WXAPIFactory.paid = Payment.paid = false;
        BillingClient.CATALOGUE.clear();
        backend = Backend.start();
        evaluated.clear();
        // The activity must exist before startSdk, since the provider is built from it and its
        // application.
        activity = Robolectric.setupActivity(AppActivity.class);
        startSdk(null);
    }

    @After
    public void stopBackend() {
        BillingClient.paid = PayTask.paid = WXAPIFactory.paid = Payment.paid = false;
        backend.stop();
    }

    /** Sets the SDK up (in compliance review with a wallet) and logs a guest in. */
    protected void startSdk(GPCComplianceReviewConfiguration review) throws Exception {
        // NO_CHARACTER names no server or character, and setUp passes a null review.
        // quickLogin(false) ignores expiry callbacks, so iggId always comes from the logged-in
        // session.
        GPCConfigurationProvider provider = SdkTestSupport.provider(activity, SdkTestSupport.NO_CHARACTER);
        provider.setComplianceReviewConfiguration(review);
        SdkTestSupport.initialize(provider);
        iggId = ((GPCSession) SdkTestSupport.quickLogin(false)).getIGGId();
    }

    /** Records how a general payment ended: "success", "failed CODE" or "restriction TYPE". */
    protected static class Result implements GPCGeneralPayResultListener {
        /**
         * Stays null until one callback fires; await then waits up to 30 seconds and fails with
         * "timed out" otherwise. A failure with code X reads "failed X".
         */
        String value;

        @Override
        public void onSuccess() {
            value = "success";
        }

        @Override
        public void onFailed(GPCException exception) {
            value = "failed " + exception.getCode();
        }

        @Override
        public void onRestriction(GPCPurchaseRestrictionRuleImposedOn rule) {
            value = "restriction " + rule.getRuleType();
        }

        String await() throws InterruptedException {
            SdkTestSupport.await(() -> value != null);
            return value;
        }
    }
}

package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.alipay.sdk.app.PayTask;
import com.garbelix.sdk.GPCComplianceReviewConfiguration;
import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.sdk.GPCGameDelegate;
import com.garbelix.sdk.GPCSDK;
import com.garbelix.sdk.Kungfu;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.bean.GPCCharacter;
import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.bean.GPCPrimaryAppConfigBackup;
import com.garbelix.sdk.bean.GPCServerInfo;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.kit.listener.GPCQuickLoginListener;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestrictionRuleImposedOn;
import com.garbelix.sdk.payment.general_iap.GPCGeneralPayResultListener;
import com.quicksdk.Payment;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import standin.backend.Backend;

/** The SDK set up against the stand-in backend, a guest logged in; the stores unpaid. */
abstract class PaymentTestSupport {
    protected final List<String> evaluated = Cocos2dxJavascriptJavaBridge.evaluated;
    protected Backend backend;
    protected AppActivity activity;
    protected String iggId;

    @Before
    public void setUp() throws Exception {
        BillingClient.paid = PayTask.paid = WXAPIFactory.paid = Payment.paid = false;
        BillingClient.CATALOGUE.clear();
        backend = Backend.start();
        evaluated.clear();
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
        GPCConfigurationProvider provider = new GPCConfigurationProvider(activity.getApplication(), activity,
                GameConfig.gameID, GameConfig.gameSdkKey, "YOUR_GAME_SERVER_PUBLIC_KEY", new GPCGameDelegate() {
            @Override
            public GPCServerInfo getServerInfo() {
                return new GPCServerInfo();
            }

            @Override
            public GPCCharacter getCharacter() {
                return new GPCCharacter();
            }
        });
        provider.setComplianceReviewConfiguration(review);
        GPCSDK.reset(GameConfig.gameID);
        GPCSDK.kungfu().setConfigurationProvider(provider);
        final Object[] result = new Object[1];
        GPCSDK.kungfu().initialize("server_config", new Kungfu.GPCSDKInitFinishedListener() {
            @Override
            public void onInitialized(GPCPrimaryAppConfig config, GPCEasternStandardTime time) {
                GPCSDK.kungfu().setLoginDelegate(session -> { });
                GPCSDK.kungfu().quickLogin(new GPCQuickLoginListener() {
                    @Override
                    public void OnLoggedIn(GPCSession session) {
                        result[0] = session;
                    }

                    @Override
                    public void OnError(GPCException exception) {
                        result[0] = exception;
                    }
                });
            }

            @Override
            public void onFailback(GPCPrimaryAppConfigBackup backup, GPCEasternStandardTime time) {
                result[0] = "failback";
            }
        });
        await(() -> result[0] != null);
        iggId = ((GPCSession) result[0]).getIGGId();
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Records how a general payment ended: "success", "failed CODE" or "restriction TYPE". */
    protected static class Result implements GPCGeneralPayResultListener {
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
            PaymentTestSupport.await(() -> value != null);
            return value;
        }
    }
}

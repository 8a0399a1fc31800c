package com.garbelix.tsh;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.garbelix.operations.OperationsSDKApplication;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.service.OnUpdateResultCallback;
import com.garbelix.operations.utils.APIHelperKt;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.sdk.payment.IGPCRepayment;
import com.garbelix.tsh.base.TSHybridModule;

/**
 * The ticket service: its web panel and the player's count of unread ticket messages, asked for
 * when a callback is set, every UNREAD_COUNT_INTERVAL ms after and whenever the panel opens or closes.
 */
public class TSHybrid {
    public static final String TAG = "TSHybrid";
    public static final long UNREAD_COUNT_INTERVAL = 60_000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TSHybridModule module = new TSHybridModule();
    private volatile TSHUnreadMessageCountCallback unreadMessageCountCallback;
    private IGPCRepayment repayment;
    private boolean repaymentInitialized;
    private TSHybridPanel panel;

    private final Runnable unreadCountPoll = new Runnable() {
        @Override
        public void run() {
            refreshUnreadMessageCount();
            handler.postDelayed(this, UNREAD_COUNT_INTERVAL);
        }
    };

    public void setUnreadMessageCountCallback(TSHUnreadMessageCountCallback callback) {
        unreadMessageCountCallback = callback;
        handler.removeCallbacks(unreadCountPoll);
        handler.post(unreadCountPoll);
    }

    /**
     * With a repayment the panel's page may offer repayments (is_payable=1); it starts them through
     * window.TSHybrid.repay(itemId).
     */
    public void registerRepayment(IGPCRepayment repayment) {
        this.repayment = repayment;
        repaymentInitialized = false;
    }

    /**
     * Opens the ticket page for the player, with a fresh web SSO token (an empty one without a
     * session).
     */
    public void showPanel(final Activity activity) {
        final OperationsCompatProxy proxy = CompatProxyManager.sharedInstance().getProxy();
        if (repayment != null && !repaymentInitialized && module.isReady()) {
            repaymentInitialized = true;
            repayment.initialize(activity, new TSHybridPanel.RepaymentListener(this));
        }
        proxy.getSSOTokenForWeb((code, token) -> activity.runOnUiThread(() -> {
            refreshUnreadMessageCount(); // after the page's token: the proxy answers one token request at a time
            dismissPanel();
            panel = new TSHybridPanel(activity, APIHelperKt.tshWebTicket(activity, proxy.getGameId(), token, repayment != null), repayment);
            panel.setOnDismissListener(dialog -> refreshUnreadMessageCount());
            panel.show();
        }));
    }

    /**
     * Stops the unread count, closes the panel and releases the repayment.
     */
    public void destroy() {
        handler.removeCallbacks(unreadCountPoll);
        unreadMessageCountCallback = null;
        dismissPanel();
        if (repayment != null) {
            repayment.destroy();
            repaymentInitialized = false;
        }
    }

    TSHybridPanel panel() {
        return panel;
    }

    private void dismissPanel() {
        if (panel != null) {
            panel.setOnDismissListener(null);
            panel.dismiss();
            panel = null;
        }
    }

    @SuppressWarnings("unchecked")
    private void refreshUnreadMessageCount() {
        final TSHUnreadMessageCountCallback callback = unreadMessageCountCallback;
        if (callback == null || !module.isReady()) {
            return;
        }
        final OperationsCompatProxy proxy = CompatProxyManager.sharedInstance().getProxy();
        proxy.getSSOTokenForWeb((code, token) -> {
            if (!"0".equals(code)) {
                LogUtils.e(TAG, "no web SSO token: " + code);
                return;
            }
            module.messageStateManager(OperationsSDKApplication.sApplication).update(proxy.getIGGID(), token,
                    (OnUpdateResultCallback<Integer>) count -> {
                        if (count != null && unreadMessageCountCallback == callback) {
                            callback.onResult(count);
                        }
                    });
        });
    }
}

package com.garbelix.tsh;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbelix.operations.utils.LogUtils;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.IGPCRepayment;
import com.garbelix.sdk.payment.bean.GPCRepaymentItem;
import com.garbelix.sdk.payment.listener.IGPCRepaymentListener;

/**
 * The ticket service's panel: its web page, full screen.
 */
public class TSHybridPanel extends Dialog {
    private final WebView webView;

    public TSHybridPanel(Activity activity, String url, final IGPCRepayment repayment) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (repayment != null) {
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void repay(String itemId) {
                    repayment.repay(new GPCRepaymentItem(itemId));
                }
            }, "TSHybrid");
        }
        setContentView(webView);
        webView.loadUrl(url);
    }

    /**
     * Logs each stage of a repayment; a finished one reloads the page, which shows the ticket's new
     * state.
     */
    static class RepaymentListener implements IGPCRepaymentListener {
        private final TSHybrid tsHybrid;

        RepaymentListener(TSHybrid tsHybrid) {
            this.tsHybrid = tsHybrid;
        }

        private void log(String stage, GPCException exception, GPCRepaymentItem item) {
            LogUtils.i(TSHybrid.TAG, "repayment " + stage + " " + item.id + ": " + exception.getCode());
        }

        @Override
        public void onRepaymentFailed(GPCException exception, GPCRepaymentItem item) {
            log("failed", exception, item);
        }

        @Override
        public void onTransactionPurchasePurchasing(GPCException exception, GPCRepaymentItem item) {
            log("purchasing", exception, item);
        }

        @Override
        public void onTransactionPurchasePurchased(GPCException exception, GPCRepaymentItem item) {
            log("purchased", exception, item);
        }

        @Override
        public void onTransactionPurchaseFinished(GPCException exception, GPCRepaymentItem item) {
            log("finished", exception, item);
            final TSHybridPanel panel = tsHybrid.panel();
            if (panel != null) {
                panel.webView.post(panel.webView::reload);
            }
        }

        @Override
        public void onTransactionPurchaseFailed(GPCException exception, GPCRepaymentItem item) {
            log("purchase failed", exception, item);
        }

        @Override
        public void onGatewayFailed(GPCException exception, GPCRepaymentItem item) {
            log("gateway failed", exception, item);
        }
    }
}

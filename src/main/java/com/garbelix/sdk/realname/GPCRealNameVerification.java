/*
 * Shows a full-screen dialog that hosts the real-name verification web page, and passes state
 * queries to a cache service. showPanel builds and shows the dialog with its loading layer, then
 * asks compatProxy for a web SSO token. When the token arrives, the loading layer is hidden and
 * the page is loaded with the token, IGG id and game id; if there is no token, the error goes to
 * the listener instead. The appearance is applied only when the dialog is first created, so
 * setAppearance must come before showPanel. The panel field keeps the latest dialog for
 * closePanel.
 */
package com.garbelix.sdk.realname;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.R;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationAppearance;
import com.garbelix.sdk.realname.helper.RealNameVerification;
import com.garbelix.sdk.realname.helper.RealNameVerificationUrlMatcher;
import com.garbelix.sdk.utils.common.WebViewClientRecordException;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.matcher.IURLMatcher;

public class GPCRealNameVerification implements RealNameVerification {

    private static final String TAG = "RealNameVerification";

    /**
     * The default proxy is used until the setter replaces it; requestState and showPanel read
     * whichever proxy is current when they run.
     */
    protected GPCRealNameVerificationCompatProxy compatProxy = new GPCRealNameVerificationDefaultCompatProxy();

    public void setRealNameVerificationCompatProxy(GPCRealNameVerificationCompatProxy compatProxy) {
        this.compatProxy = compatProxy;
    }

    public GPCRealNameVerification() {

    }

    @Override
    public void requestState(GPCVerificationStateListener listener) {
        // The cache service receives the current proxy and reports through the listener, so this
        // method returns nothing itself.
        MiscFactory.getRealNameVerificationCacheService().requestState(this.compatProxy, listener);
    }

    protected static final class RealNameVerificationPanel extends Dialog implements View.OnClickListener {

        private RelativeLayout backLayout;

        private RelativeLayout titleLayout;

        private ProgressBar progressBar;

        private WebView webView;

        private RelativeLayout loadingLayout;

        private GPCRealNameVerificationAppearance appearance;

        private String ssoToken;
        private String iggId;
        private String gameId;

        /**
         * The context must be an Activity, because the cast throws ClassCastException otherwise;
         * android.R.style.Theme makes the dialog cover the screen.
         */
        public RealNameVerificationPanel(Context context) {
            super(context, android.R.style.Theme);
            setOwnerActivity((Activity) context);
        }

        protected RealNameVerificationPanel(Context context, boolean cancelable, OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        public RealNameVerificationPanel(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.gpc_a_core_real_name_verification_panel);

            this.backLayout = this.findViewById(R.id.rl_back);
            this.titleLayout = this.findViewById(R.id.rl_title);
            this.progressBar = this.findViewById(R.id.pb_web_content_load_progress);
            this.webView = this.findViewById(R.id.wv_auth_content);
            this.loadingLayout = this.findViewById(R.id.rl_loading);

            this.backLayout.setOnClickListener(this);

            this.webView.getSettings().setJavaScriptEnabled(true);
            // Every navigation is loaded in this same WebView and returns true, so links inside
            // the verification page stay in the panel.
            this.webView.setWebViewClient(new WebViewClientRecordException() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });

            this.webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // At 100 the bar hides; a later load reporting less than 100 makes it visible
                    // again before its value is set.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                    } else {
                        if (progressBar.getVisibility() == View.GONE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(newProgress);//设置进度值
                    }
                    super.onProgressChanged(view, newProgress);
                }

            });

            // The loading layer covers the page from creation until hideLoading, which runs when
            // the token request completes.
            this.loadingLayout.setVisibility(View.VISIBLE);

            // The appearance is read only here, and a Dialog runs onCreate on its first show, so
            // showLoading must store it before calling show; Color.parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            if(this.appearance != null) {
                if (!TextUtils.isEmpty(this.appearance.getHeaderBackgroundColor())){
                    titleLayout.setBackgroundColor(Color.parseColor(this.appearance.getHeaderBackgroundColor()));
                }

                // 0 is the default icon id and means the layout's own back background is kept.
                if(this.appearance.getBackBtnIcon() != 0) {
                    this.backLayout.setBackgroundResource(this.appearance.getBackBtnIcon());
                }
            }
        }

        @Override
        protected void onStart() {
            super.onStart();
        }

        public void showLoading(GPCRealNameVerificationAppearance appearance) {
            this.appearance = appearance;
            this.show();
        }

        /**
         * loadingLayout is only set in onCreate, so this must run after the dialog has been shown.
         */
        public void hideLoading() {
            this.loadingLayout.setVisibility(View.GONE);
        }

        /**
         * This does not show the dialog; it only loads the page into the WebView that onCreate
         * created. For example, ssoToken "abc", iggId "12" and gameId "7" give the base URL plus
         * "/cn/user?sso_token=abc&m_id=12&g_id=7".
         */
        public void show(GPCConfiguration configuration, String ssoToken, String iggId, String gameId) {
            this.ssoToken = ssoToken;
            this.iggId = iggId;
            this.gameId = gameId;

            IURLMatcher urlMatcher = new RealNameVerificationUrlMatcher();
            String url = urlMatcher.URL();
            this.webView.loadUrl(url + "/cn/user?sso_token=" + ssoToken + "&m_id=" + iggId + "&g_id=" + gameId);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Dismissing here triggers the OnDismissListener set in showPanel, so the caller gets
            // onClose.
            if (id == R.id.rl_back) {
                this.dismiss();
            }
        }
    }

    /**
     * Holds only the most recent panel; closePanel acts on this one.
     */
    protected RealNameVerificationPanel panel;

    @Override
    public void setAppearance(GPCRealNameVerificationAppearance appearance) {
        this.appearance = appearance;
    }

    protected  GPCRealNameVerificationAppearance appearance;

    @Override
    public void showPanel(Context context, GPCVerificationPanelListener panelListener) {
        // Each call creates a new dialog, and any earlier panel is not dismissed here.
        this.panel = new RealNameVerificationPanel(context);
        // The window feature must be requested before the content view is set, which happens when
        // show runs onCreate.
        this.panel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.panel.setCancelable(true);
        // This fires on every dismiss: the back layout, a cancel (allowed because cancelable is
        // true) and closePanel.
        this.panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(panelListener != null){
                    panelListener.onClose();
                }
            }
        });

        this.panel.showLoading(this.appearance);
        // The callback loads the page of the panel this call showed, even if a later call has
        // replaced the field.
        final RealNameVerificationPanel shownPanel = this.panel;
        // Inside the callback, compatProxy is read from the field when the callback runs, not when
        // the request started.
        this.compatProxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {
            @Override
            public void onComplete(GPCException e, String ssoToken) {
                shownPanel.hideLoading();
                // A null or empty token leaves the panel open with the loading layer hidden. The
                // error, with code "290105" wrapping e, is reported only if a listener was given.
                if(!TextUtils.isEmpty(ssoToken)){
                    shownPanel.show(GPCConfigurationManager.sharedInstance().configuration(),
                            ssoToken,
                            compatProxy.getIGGId(),
                            compatProxy.getGameId());
                }else if(panelListener != null){
                    panelListener.onError(GPCException.exception(
                            "290105", null, null, e));
                }

            }
        });
    }

    @Override
    public void closePanel() {
        // A panel that was never shown or is already dismissed is left alone.
        if(this.panel != null && this.panel.isShowing()){
            this.panel.dismiss();
        }
    }
}

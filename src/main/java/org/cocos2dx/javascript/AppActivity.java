package org.cocos2dx.javascript;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.push.GPCMessageMarker;
import com.google.gson.Gson;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher Activity. It creates the helpers, and its public statics are what the
 * script calls to start flows that live on the instance.
 */
public class AppActivity extends Cocos2dxActivity {

    private static AppActivity instance;

    public AdsHelper adsHelper;
    public LoginHelper loginHelper;
    public GooglePlayPayHelper googlePlayPayHelper;
    /** Made by LoginHelper after login, or on the script's first account call. */
    public AccountHelper accountHelper;
    private SwitchAccountHelper switchAccountHelper;
    private ExpiredAccountHelper expiredAccountHelper;
    /** Set when the SDK reports the session expired; a switch or re-login clears it. */
    public boolean isSessionExpired;
    public AgreementHelper agreementHelper;
    public RatingHelper ratingHelper;
    public ChatHelper chatHelper;
    private final PermissionsHelper permissionsHelper = new PermissionsHelper();

    // Set by the script through the statics below.
    public String characterId = "";
    public String characterName = "";
    public String characterLevel = "";
    public int serverId;
    public String advertisingId = "";

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        GsonUtil.gson = new Gson();
        FileUtils.app = this;
        GameConfig.gameID = getString(R.string.game_id);
        GameConfig.gameSdkKey = getString(R.string.game_sdk_key);
        DataAnalyticsHelper.init(this, GameConfig.iggId);
        adsHelper = new AdsHelper(this);
        adsHelper.init();
        switchAccountHelper = new SwitchAccountHelper(this);
        expiredAccountHelper = new ExpiredAccountHelper(this);
        agreementHelper = new AgreementHelper(this);
        ratingHelper = new RatingHelper(this);
        chatHelper = new ChatHelper(this);
        new LinkHelper(this);
        new TSHHelper(this);
        GPCMessageMarker.onMessageUpdateState(this, getIntent());
        loginHelper = new LoginHelper(this);
        loginHelper.setupIGGSDK();
    }

    /** A push notification opens the game with messageId and messageState. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GPCMessageMarker.onMessageUpdateState(this, intent);
    }

    /** Pages opened for a result (the passport's sign-in) answer here; the helpers hand the answer to the SDK. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (accountHelper != null) {
            accountHelper.onActivityResult(requestCode, resultCode, data);
        }
        switchAccountHelper.onActivityResult(requestCode, resultCode, data);
        expiredAccountHelper.onActivityResult(requestCode, resultCode, data);
        if (googlePlayPayHelper != null) {
            googlePlayPayHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (googlePlayPayHelper != null) {
            googlePlayPayHelper.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionsHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void showProgressView() {
        runOnUiThread(() -> {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
        });
    }

    public void cancelProgressView() {
        runOnUiThread(() -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        });
    }

    /** msg is one of the game's message keys, or plain text. */
    public void showMsg(String msg) {
        GlobalToast.sharedInstance().show(msg);
    }

    public void showMsgWithCode(String msg, String code) {
        GlobalToast.sharedInstance().show(msg + " " + code);
    }

    /** Another account is logged in: the game logs it in as at start (payment, agreements, its data, SSO token). */
    public void switchAccountSuccess() {
        isSessionExpired = false;
        loginHelper.startLoginRequest();
    }

    public void manualLoginSuccess() {
        switchAccountSuccess();
    }

    private AccountHelper accountHelper() {
        if (accountHelper == null) {
            accountHelper = new AccountHelper(this);
        }
        return accountHelper;
    }

    public void showError(GPCException e) {
        GlobalToast.sharedInstance().show(e);
    }

    /** Escapes text for a single-quoted string in the script. */
    public String jsonString(String text) {
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public static void copyStr(String text) {
        instance.runOnUiThread(() -> ((ClipboardManager) instance.getSystemService(CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", text)));
    }

    public static void setCharacter(String id, String name, String level) {
        instance.characterId = id;
        instance.characterName = name;
        instance.characterLevel = level;
    }

    public static void setServerId(int id) {
        instance.serverId = id;
    }

    /** Buys a shop item through Google Play: window.onPaySuccess once it is delivered. */
    public static void buyShopItem(int itemId) {
        instance.googlePlayPayHelper.buyShopItem(itemId);
    }

    public static void setAdvertisingId(String id) {
        instance.advertisingId = id;
    }

    /** Unzips the OBB once storage may be read: window.onUnZiping per file, then window.onUnZipFinish. */
    public static void unZipObb() {
        instance.permissionsHelper.checkSelfPermission(instance, Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionsHelper.OnCallback() {
            @Override
            public void onGranted() {
                new FileUnzipThread().start();
            }

            @Override
            public void onDeny() {
            }

            @Override
            public void onBuildVersionUnderM() {
                new FileUnzipThread().start();
            }
        });
    }

    /** Logs the device's account in once the script has window.onIggSetupSuccess: window.onLoginSuccess. */
    public static void startLoginRequest() {
        instance.loginHelper.startLoginRequest();
    }

    public static void loadUser() {
        instance.accountHelper().loadUser();
    }

    public static void getAccountData() {
        instance.accountHelper().getAccountData();
    }

    public static void bindByIGGAccount() {
        instance.accountHelper().bindByIGGAccount();
    }

    public static void loginByLoginGuest() {
        instance.switchAccountHelper.loginByLoginGuest();
    }

    public static void guestLoginWithNewIggId() {
        instance.switchAccountHelper.guestLoginWithNewIggId();
    }

    public static void guestLoginWithOldIggId() {
        instance.switchAccountHelper.guestLoginWithOldIggId();
    }

    public static void loginByIGGAccount() {
        instance.switchAccountHelper.loginByIGGAccount();
    }

    public static void reLoginByLoginGuest() {
        instance.expiredAccountHelper.loginByLoginGuest();
    }

    public static void reLoginByIGGAccount() {
        instance.expiredAccountHelper.loginByIGGAccount();
    }
}

package org.cocos2dx.javascript;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.garbelix.sdk.error.GPCException;
import com.google.gson.Gson;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher Activity. It creates the helpers, and its public statics are what the
 * script calls to start flows that live on the instance.
 */
public class AppActivity extends Cocos2dxActivity {

    private static AppActivity instance;

    public AdsHelper adsHelper;
    private final PermissionsHelper permissionsHelper = new PermissionsHelper();

    // Set by the script through the statics below.
    public String characterId = "";
    public String characterName = "";
    public String characterLevel = "";
    public String serverId = "";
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

    public void showMsg2(String msg, String code) {
        GlobalToast.sharedInstance().show(msg + " " + code);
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

    public static void setServerId(String id) {
        instance.serverId = id;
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
}

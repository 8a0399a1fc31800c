/*
 * Receives Wi-Fi and connectivity broadcasts and only logs what they report: the Wi-Fi on/off
 * state, whether a Wi-Fi network is connected, and whether a mobile or Wi-Fi connection came up or
 * went down. Each block compares the intent action against a different constant, so one broadcast
 * runs at most one of the three blocks. Nothing is stored or passed on.
 */
package org.cocos2dx.javascript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {


    public static String TAG = "JS-NetworkConnectChangedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        //wifi开关状态监听
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // A missing extra reads as 0, which is WIFI_STATE_DISABLING; both listed cases do
            // nothing beyond the log above.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            Log.e(TAG, "wifiState:" + wifiState);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLED:
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    break;
            }
        }

        // wifi连接上与否
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            Parcelable parcelableExtra = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();
                boolean isConnected = state == NetworkInfo.State.CONNECTED;// 当然，这边可以更精确的确定状态
                Log.e("TAG", "isConnected:" + isConnected);
            }
        }


        //网络变化的，才进行检测判断
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            //如果网络状态改变了
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info != null) {
                // Connected and available on a mobile or Wi-Fi network logs a connect; connected
                // on another type logs nothing; every other state, including connecting, logs a
                // disconnect.
                if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE
                            || info.getType() == ConnectivityManager.TYPE_WIFI) {
                        Log.i(TAG, getConnectionType(info.getType()) + "连上");
                    }
                } else {
                    Log.i(TAG, getConnectionType(info.getType()) + "断开");
                }
            }
        }
    }

    /**
     * Returns an empty label for any type other than mobile or Wi-Fi, so a disconnect on such a
     * network logs only the suffix.
     */
    private String getConnectionType(int type) {
        String connType = "";
        if (type == ConnectivityManager.TYPE_MOBILE) {
            connType = "3G网络数据";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            connType = "WIFI网络";
        }
        return connType;
    }

}

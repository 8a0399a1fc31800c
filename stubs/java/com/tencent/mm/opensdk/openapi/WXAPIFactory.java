// Stand-in for the WeChat OpenSDK's WXAPIFactory: the WeChat app is the installed package com.tencent.mm; it answers a pay request
// by opening the app's <package>.wxapi.WXPayEntryActivity with a canceled result (-2) unless a test sets paid (0).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    /** Only tests set this. */
    public static boolean paid;

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            private String registered = appId;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return id != null;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public int getWXAppSupportAPI() {
                // Fixed here once WeChat is installed; the real SDK reads this level from the
                // installed WeChat app.
                return isWXAppInstalled() ? 0x27000D00 : 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Unlike the real SDK, which refuses a request that fails its checkArgs, this stub
                // checks no PayReq field.
                if (registered == null || !isWXAppInstalled() || !(req instanceof PayReq)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = paid ? 0 : -2;
                resp.transaction = ((PayReq) req).prepayId;
                Bundle bundle = new Bundle();
                resp.toBundle(bundle);
                Intent intent = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || extras.getInt("_wxapi_command_type") != 5) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.fromBundle(extras);
                handler.onResp(resp);
                return true;
            }
        };
    }
}

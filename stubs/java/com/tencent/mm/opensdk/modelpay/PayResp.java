// Stand-in for the WeChat OpenSDK's PayResp.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    @Override
    public int getType() {
        return 5;
    }

    @Override
    public boolean checkArgs() {
        return true;
    }
}

/*
 * Gives the account-management guideline component the current session from the session manager's
 * shared instance and a fixed list of four login types. The list is built anew on each call, in
 * the order IGG_PASSPORT, guest, Facebook, Google Play, with each type turned into its string
 * value by getLoginTypeValue.
 */
package org.cocos2dx.javascript;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagerGuidelineCompatProxy;

import java.util.ArrayList;
import java.util.List;

public class GPCAccountManagerGuidelineSupportTypeCompatProxy implements GPCAccountManagerGuidelineCompatProxy {
    @Override
    public GPCSession getIGGSession() {
        return GPCSessionManager.sharedInstance().currentSession();
    }

    @Override
    public List<String> getSupportedLoginTypes() {
        List<String> list = new ArrayList<>();
        list.add(GPCSDKConstant.GPCLoginType.getLoginTypeValue(GPCSDKConstant.GPCLoginType.IGG_PASSPORT));
        list.add(GPCSDKConstant.GPCLoginType.getLoginTypeValue(GPCSDKConstant.GPCLoginType.GUEST));
        list.add(GPCSDKConstant.GPCLoginType.getLoginTypeValue(GPCSDKConstant.GPCLoginType.FACEBOOK));
        list.add(GPCSDKConstant.GPCLoginType.getLoginTypeValue(GPCSDKConstant.GPCLoginType.GOOGLE_PLAY));
        return list;
    }
}

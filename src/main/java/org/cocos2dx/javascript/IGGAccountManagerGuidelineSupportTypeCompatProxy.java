/*
 * Tells an account-management guideline component which session is current and which login types
 * the app offers.
 */
package org.cocos2dx.javascript;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagerGuidelineCompatProxy;

import java.util.ArrayList;
import java.util.List;

public class IGGAccountManagerGuidelineSupportTypeCompatProxy implements IGGAccountManagerGuidelineCompatProxy {
    @Override
    public IGGSession getIGGSession() {
        return IGGSessionManager.sharedInstance().currentSession();
    }

    @Override
    public List<String> getSupportedLoginTypes() {
        // A new list is built on each call, with exactly two types in fixed order: passport first,
        // then guest.
        List<String> types = new ArrayList<>();
        types.add(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSDKConstant.IGGLoginType.IGG_PASSPORT));
        types.add(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSDKConstant.IGGLoginType.GUEST));
        return types;
    }
}

package com.ixderia.thirdparty.call;

import com.ixderia.thirdparty.sdk.Tencent_msdkSDKHelper;

/**
 * CallHelper's helper for "tencent_msdk": Lua reads MSDK's wakeup state through it.
 */
public class Tencent_msdkCallHelper implements ICallHelper {
    @Override
    public String callAndReturnString(String param) {
        return Tencent_msdkSDKHelper.callAndReturnString(param);
    }
}

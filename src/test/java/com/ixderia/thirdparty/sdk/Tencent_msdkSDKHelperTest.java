package com.ixderia.thirdparty.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ixderia.engine.ShadowBridgeHelper;
import com.ixderia.thirdparty.GameHost;
import com.ixderia.thirdparty.call.CallHelper;
import com.tencent.msdk.WeGame;

import org.junit.Test;

public class Tencent_msdkSDKHelperTest extends GameHost {
    private void wakeup(int flag, int platform) {
        game.newIntent(new Intent().putExtra("wakeup_flag", flag).putExtra("wakeup_platform", platform));
    }

    private static String lastLuaFunction() {
        String function = null;
        for (ShadowBridgeHelper.LuaCall call : ShadowBridgeHelper.calls()) {
            if (call.function != null) function = call.function;
        }
        return function;
    }

    @Test
    public void wakeupByNewIntentIsReadOnceThroughCallHelper() {
        wakeup(0, WeGame.WXPLATID);
        assertEquals("TencentWakeupLoginToWeixin", lastLuaFunction());
        assertEquals("weixin", CallHelper.callAndReturnString("tencent_msdk", "wakeupLoginAccount"));
        assertEquals("", CallHelper.callAndReturnString("tencent_msdk", "wakeupLoginAccount"));

        wakeup(3002, WeGame.QQHALL);
        assertEquals("TencentWakeupLoginToQQ", lastLuaFunction());
        assertEquals("qq_hall", CallHelper.callAndReturnString("TENCENT_MSDK", "wakeupLoginAccount"));
    }
}

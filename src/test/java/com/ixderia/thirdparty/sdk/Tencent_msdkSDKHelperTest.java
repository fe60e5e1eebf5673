/*
 * Checks how Tencent_msdkSDKHelper handles wakeup intents and the string state it keeps for Lua. A
 * new intent carries a wakeup flag and platform; depending on the flag and on whether a login
 * callback is pending, the helper answers that callback, calls a Lua function by name, or stores a
 * platform name that callAndReturnString hands out. Reading needSelectAccount or
 * wakeupLoginAccount empties them, while autoTryToLogin survives reads and is cleared by a wakeup.
 */
package com.ixderia.thirdparty.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixderia.engine.ShadowBridgeHelper;
import com.ixderia.thirdparty.GameHost;
import com.ixderia.thirdparty.call.CallHelper;
import com.ixderia.thirdparty.social.Tencent_msdkSocialHelper;
import com.tencent.msdk.WeGame;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class Tencent_msdkSDKHelperTest extends GameHost {
    /** The wakeup state is static: reading each key once clears what an earlier test left. */
    @Before
    public void clearWakeupState() {
        Tencent_msdkSDKHelper.callAndReturnString("needSelectAccount");
        Tencent_msdkSDKHelper.callAndReturnString("wakeupLoginAccount");
    }

    private void wakeup(int flag, int platform) {
        // Delivers the intent through the activity controller, with the flag and platform in the
        // extras the helper reads.
        game.newIntent(new Intent().putExtra("wakeup_flag", flag).putExtra("wakeup_platform", platform));
    }

    private static String lastLuaFunction() {
        String function = null;
        for (ShadowBridgeHelper.LuaCall call : ShadowBridgeHelper.calls()) {
            // Skips callback records and keeps the latest call of a Lua function by name.
            if (call.function != null) function = call.function;
        }
        return function;
    }

    @Test
    public void wakeupByNewIntentIsReadOnceThroughCallHelper() {
        wakeup(0, WeGame.WXPLATID);
        assertEquals("TencentWakeupLoginToWeixin", lastLuaFunction());
        // CallHelper routes the call to the helper by platform name; the first read returns the
        // stored platform and the second returns empty.
        assertEquals("weixin", CallHelper.callAndReturnString("tencent_msdk", "wakeupLoginAccount"));
        assertEquals("", CallHelper.callAndReturnString("tencent_msdk", "wakeupLoginAccount"));

        wakeup(3002, WeGame.QQHALL);
        assertEquals("TencentWakeupLoginToQQ", lastLuaFunction());
        // The platform name is matched ignoring case, because the upper-case name still reaches
        // the helper.
        assertEquals("qq_hall", CallHelper.callAndReturnString("TENCENT_MSDK", "wakeupLoginAccount"));
    }

    private Results pendingLogin() {
        // Registers a pending login callback on the registered msdk helper and returns the Results
        // that collect its answer.
        Results login = new Results();
        ((Tencent_msdkSDKHelper) SDKHelper.getSDK("tencent_msdk")).registerLoginCallback(login);
        return login;
    }

    @Test
    public void wakeupFlagsAnswerAPendingLoginOrLeaveStateForLua() {
        Results login = pendingLogin();
        wakeup(3001, WeGame.QQPLATID);
        // With a login pending, flag 3001 answers it with code 1001 and eFlag_NeedLogin and stores
        // no wakeup account.
        assertEquals(List.of("1001 eFlag_NeedLogin"), login.got);
        assertEquals("a pending login stops the wakeup", "", Tencent_msdkSDKHelper.callAndReturnString("wakeupLoginAccount"));

        login = pendingLogin();
        // Flag 3003 with a pending login answers it with code 1002; the next 3003, with nothing
        // pending, calls TencentNeedSelectAccount and stores "qq" for a single read.
        wakeup(3003, WeGame.QQPLATID);
        assertEquals(List.of("1002 eFlag_NeedSelectAccount"), login.got);
        wakeup(3003, WeGame.QQPLATID);
        assertEquals("TencentNeedSelectAccount", lastLuaFunction());
        assertEquals("qq", Tencent_msdkSDKHelper.callAndReturnString("needSelectAccount"));
        assertEquals("", Tencent_msdkSDKHelper.callAndReturnString("needSelectAccount"));

        // Calling with a platform name stores it as autoTryToLogin, so the last assertion shows
        // that the unknown flag clears that value.
        Tencent_msdkSDKHelper.callAndReturnString("weixin");
        login = pendingLogin();
        wakeup(9999, WeGame.WXPLATID);
        assertEquals("an unknown flag drops the login unanswered", List.of(), login.got);
        assertEquals("", Tencent_msdkSDKHelper.callAndReturnString("autoTryToLogin"));
    }

    @Test
    public void autoTryToLoginIsKeptAcrossReads() {
        // A platform name used as key returns empty and stores that name; autoTryToLogin is
        // matched ignoring case and is not cleared by reading, but a wakeup with flag 0 clears it.
        assertEquals("", Tencent_msdkSDKHelper.callAndReturnString("qq"));
        assertEquals("qq", Tencent_msdkSDKHelper.callAndReturnString("autoTryToLogin"));
        assertEquals("qq", Tencent_msdkSDKHelper.callAndReturnString("AUTOTRYTOLOGIN"));
        wakeup(0, WeGame.QQPLATID);
        assertEquals("", Tencent_msdkSDKHelper.callAndReturnString("autoTryToLogin"));
    }

    @Test
    public void installedPlatformsAreThoseTheSystemHas() {
        // The msdk.installed property decides which platforms count as installed here; clearing it
        // in finally lets the last assertion see none and keeps other tests unaffected.
        System.setProperty("msdk.installed", "ePlatform_Weixin");
        try {
            // "WEIXIN" matches the ePlatform_Weixin entry ignoring case, an empty name is not
            // installed, and isWeixinInstalled reports 1 or 0 instead of a boolean.
            assertTrue(Tencent_msdkSDKHelper.isInstalled("WEIXIN"));
            assertFalse(Tencent_msdkSDKHelper.isInstalled("qq"));
            assertFalse(Tencent_msdkSDKHelper.isInstalled(""));
            assertEquals(1, Tencent_msdkSocialHelper.isWeixinInstalled());
        } finally {
            System.clearProperty("msdk.installed");
        }
        assertEquals(0, Tencent_msdkSocialHelper.isWeixinInstalled());
    }
}

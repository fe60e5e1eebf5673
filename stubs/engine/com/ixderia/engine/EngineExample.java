/*
 * One example run, doing the host's part and no more: it starts the TG server stand-in on the manifest's
 * port, points the analytics host at it through the proxy setting, registers the media store stand-in,
 * launches SGThirdPartyActivity, then makes the calls Lua makes and prints what Lua receives.
 * Run it with the README's start command; the plain test command does not run it.
 */
package com.ixderia.engine;

import android.content.Intent;

import com.ixderia.thirdparty.activity.SGThirdPartyActivity;
import com.ixderia.thirdparty.call.CallHelper;
import com.ixderia.thirdparty.payment.PaymentHelper;
import com.ixderia.thirdparty.sdk.SDKHelper;
import com.ixderia.thirdparty.social.SocialHelper;
import com.tencent.msdk.WeGame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EngineExample {
    public static final int TG_PORT = 18766;

    @Test
    public void run() throws Exception {
        TGServer server = TGServer.start(TG_PORT);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(TG_PORT));
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        try {
            ActivityController<SGThirdPartyActivity> game = Robolectric.buildActivity(SGThirdPartyActivity.class).setup();
            System.out.println("sdkList() = " + SDKHelper.sdkList());

            SocialHelper.login("tgsdk", "{\"username\":\"player1\",\"password\":\"secret\",\"register\":1}", 1);
            ShadowBridgeHelper.waitFor(1);
            SocialHelper.login("tgsdk", "{\"username\":\"player1\",\"password\":\"secret\"}", 2);
            ShadowBridgeHelper.waitFor(2);

            SocialHelper.login("tencent_msdk", "{\"platform\":\"qq\"}", 3);
            JSONObject qq = new JSONObject(ShadowBridgeHelper.waitFor(3).values.get(1));

            JSONObject midas = new JSONObject().put("userId", qq.get("openId")).put("userKey", qq.get("openKey"))
                    .put("sessionId", qq.get("sessionId")).put("sessionType", qq.get("sessionType"))
                    .put("pf", qq.get("pf")).put("pfKey", qq.get("pfKey"));
            SocialHelper.login("tencent_midas", midas.toString(), 4);
            ShadowBridgeHelper.waitFor(4);
            midas.put("price", "6").put("goodsName", "diamond").put("goodsDes", "60 diamonds")
                    .put("zoneId", "1").put("acctType", "common");
            PaymentHelper.pay("tencent_midas", "diamond60", "order-1", midas.toString(), 5);
            ShadowBridgeHelper.waitFor(5);

            game.newIntent(new Intent().putExtra("wakeup_flag", 0).putExtra("wakeup_platform", WeGame.QQPLATID));
            System.out.println("callAndReturnString(wakeupLoginAccount) = "
                    + CallHelper.callAndReturnString("tencent_msdk", "wakeupLoginAccount"));
            game.pause().stop().destroy();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop();
        }
    }
}

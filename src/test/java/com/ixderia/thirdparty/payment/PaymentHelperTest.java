/*
 * Drives PaymentHelper.pay for tencent_midas and for an unknown platform, and reads back the Lua
 * callback each call produces. The helpers build the user keys the Midas path needs and put the
 * callback id into the order id, so "order-" plus the id marks each call. Midas stays unpaid
 * unless setPayForTest(true) is set, and APMidasPayAPI.lastGoodsRequest exposes what the helper
 * sent, so the tests check both the Lua result and the signed goods request.
 */
package com.ixderia.thirdparty.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ixderia.engine.ShadowBridgeHelper.LuaCall;
import com.ixderia.thirdparty.GameHost;
import com.ixderia.thirdparty.R;
import com.ixderia.thirdparty.social.SocialHelper;
import com.tencent.midas.api.APMidasPayAPI;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PaymentHelperTest extends GameHost {
    /**
     * Builds the six keys the Midas login and payment read; each call returns a new object, so
     * tests can add goods keys to it freely.
     */
    private static JSONObject user(String userId) throws Exception {
        return new JSONObject().put("userId", userId).put("userKey", "key").put("sessionId", "openid")
                .put("sessionType", "kp_actoken").put("pf", "qq_m").put("pfKey", "pfkey");
    }

    /**
     * The callback id is also used in the order id so each pay call can be told apart;
     * lua(callback) returns the callback recorded with that id.
     */
    private static LuaCall pay(String platform, JSONObject params, int callback) throws Exception {
        PaymentHelper.pay(platform, "diamond60", "order-" + callback, params.toString(), callback);
        return lua(callback);
    }

    @Test
    public void midasPaysOnlyWhenTheTestSaysSoWithSignedGoodsInfo() throws Exception {
        // Logs in as "player" first; the other test pays as "stranger" without this login and gets
        // "need login".
        SocialHelper.login("tencent_midas", user("player").toString(), 1);
        JSONObject goods = user("player").put("price", "6").put("goodsName", "diamond").put("goodsDes", "60 diamonds")
                .put("zoneId", "1").put("acctType", "common").put("saveValue", "3");
        LuaCall unpaid = pay("tencent_midas", goods, 2);
        assertEquals(APMidasPayAPI.PAY_UNPAID, unpaid.code);
        // The unpaid message is also shown to the player in an alert dialog, so it is compared
        // with the latest dialog's text.
        assertEquals("shown to the player", unpaid.message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The first three values echo the platform, the product id and the order id.
        assertEquals(List.of("tencent_midas", "diamond60", "order-2"), unpaid.values.subList(0, 3));

        // Reset in finally so that a failing assertion cannot leave later tests paying.
        APMidasPayAPI.setPayForTest(true);
        try {
            LuaCall paid = pay("tencent_midas", goods, 3);
            assertEquals(0, paid.code);
            // realSaveNum in the fourth value echoes saveValue 3.
            assertEquals(3, new JSONObject(paid.values.get(3)).getInt("realSaveNum"));
        } finally {
            APMidasPayAPI.setPayForTest(false);
        }
        // The product string is compared as a set of the parts between "&", so their order does
        // not matter; payitem joins product id diamond60, price 6 and saveValue 3 with "*".
        assertEquals(new HashSet<>(Arrays.asList("payitem=diamond60*6*3", "appmode=1", "goodsmeta=diamond*60 diamonds",
                "app_metadata=12346jjjjjjj", "sig=a92b83605f1cc860f725ff44e94de90c8780447f")),
                new HashSet<>(Arrays.asList(APMidasPayAPI.lastGoodsRequest.prodcutId.split("&"))));
        assertEquals(R.drawable.ixderia_face_diamond, APMidasPayAPI.lastGoodsRequest.resId);
        assertEquals(3, APMidasPayAPI.lastGoodsRequest.tokenType);
    }

    @Test
    public void midasAsksForLoginAndForEveryKey() throws Exception {
        JSONObject goods = user("stranger").put("price", "6").put("goodsName", "d").put("goodsDes", "d")
                .put("zoneId", "1").put("acctType", "common");
        LuaCall needLogin = pay("tencent_midas", goods, 1);
        assertEquals(1, needLogin.code);
        assertEquals("need login", needLogin.message);
        // With zoneId removed, the same unlogged user now fails on the missing key and not on
        // login, so required keys are checked before the login; the values gain an empty fourth
        // entry.
        goods.remove("zoneId");
        LuaCall missing = pay("tencent_midas", goods, 2);
        assertEquals(1, missing.code);
        assertTrue(missing.message, missing.message.contains("zoneId"));
        assertEquals(List.of("tencent_midas", "diamond60", "order-2", ""), missing.values);
    }

    @Test
    public void unknownPlatformIsReportedToLua() throws Exception {
        // An unknown platform still answers Lua with code 1, echoing platform, product and order
        // id plus an empty fourth value.
        LuaCall unknown = pay("paypal", new JSONObject(), 1);
        assertEquals(1, unknown.code);
        assertEquals(List.of("paypal", "diamond60", "order-1", ""), unknown.values);
    }
}

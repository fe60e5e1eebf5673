/*
 * Exercises SocialHelper login, logout and share for tgsdk, tencent_msdk and tencent_midas, each
 * ending in a Lua callback that is read back by id. The tgsdk path talks to the HTTP server
 * GameHost provides, so the tests also inspect its hits; the msdk path maps the login record's
 * tokens into the JSON Lua receives and stores that JSON with CallbackHelper. Share reads its
 * method and image from the JSON and re-encodes the image when it exceeds maxSize; an unknown
 * platform, share type or unreadable image is reported to Lua with code 1.
 */
package com.ixderia.thirdparty.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixderia.engine.ShadowBridgeHelper;
import com.ixderia.engine.ShadowBridgeHelper.LuaCall;
import com.ixderia.thirdparty.GameHost;
import com.ixderia.thirdparty.callbacker.CallbackHelper;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class SocialHelperTest extends GameHost {
    /**
     * Each call is followed by lua(callback), which returns the callback recorded with that id for
     * the assertions.
     */
    private static LuaCall login(String platform, String json, int callback) throws InterruptedException {
        SocialHelper.login(platform, json, callback);
        return lua(callback);
    }

    private static LuaCall share(String json, int callback) throws InterruptedException {
        SocialHelper.share("tencent_msdk", json, callback);
        return lua(callback);
    }

    @Test
    public void tgsdkRegistersLogsInAndBindsPartnersThroughTheServer() throws Exception {
        // The register key makes this call create the account; the returned user JSON carries the
        // username and an id.
        LuaCall registered = login("tgsdk", "{\"username\":\"ann\",\"password\":\"pw\",\"register\":0}", 1);
        assertEquals(0, registered.code);
        JSONObject user = new JSONObject(registered.values.get(0));
        assertEquals("ann", user.getString("username"));
        // A plain login afterwards returns the same id, so registration and login refer to one
        // account.
        assertEquals(user.getString("id"), new JSONObject(login("tgsdk", "{\"username\":\"ann\",\"password\":\"pw\"}", 2).values.get(0)).getString("id"));

        LuaCall wrong = login("tgsdk", "{\"username\":\"ann\",\"password\":\"nope\"}", 3);
        assertEquals(1, wrong.code);
        // The server's error code and text are joined as "code : text" in the message.
        assertEquals("1002 : wrong username or password", wrong.message);

        String bind = "{\"puid\":\"qq-77\",\"parter\":\"qq\",\"username\":\"ann\",\"password\":\"pw\"}";
        // A partner binding, with puid and parter alongside username and password, reports is_new
        // "1" the first time and "0" when repeated.
        assertEquals("1", new JSONObject(login("tgsdk", bind, 4).values.get(0)).getString("is_new"));
        assertEquals("0", new JSONObject(login("tgsdk", bind, 5).values.get(0)).getString("is_new"));
        // Index 4 is the fifth hit on that path; with one request per login above, that is the
        // repeated binding.
        assertEquals("type=parter", "parter", server.hits("/api_open.php").get(4).query.get("type"));
    }

    @Test
    public void tgsdkNeedsAKeyPairAndValidJson() throws Exception {
        // A username without a password and without a partner pair is rejected with "unknow how
        // to".
        LuaCall neither = login("tgsdk", "{\"username\":\"ann\"}", 1);
        assertEquals(1, neither.code);
        assertEquals("unknow how to", neither.message);
        // Invalid JSON is echoed back as the only value, and the zero count for "/" below checks
        // that neither failure reached the server.
        LuaCall malformed = login("tgsdk", "{username", 2);
        assertEquals(1, malformed.code);
        assertEquals(List.of("{username"), malformed.values);
        assertEquals(0, server.hits("/").size());
    }

    /**
     * Reads the msdk login record and maps each token type to its value, so the expected tokens
     * can be looked up by type.
     */
    private static Map<Integer, String> tokens() {
        LoginRet record = new LoginRet();
        WGPlatform.WGGetLoginRecord(record);
        Map<Integer, String> tokens = new HashMap<>();
        for (TokenRet token : record.token) tokens.put(token.type, token.value);
        return tokens;
    }

    @Test
    public void msdkLoginMapsQQAndWeChatTokensForLua() throws Exception {
        // For QQ, openKey is the type 2 token and token is the type 1 token, with session type
        // kp_actoken.
        LuaCall qq = login("tencent_msdk", "{\"platform\":\"QQ\"}", 1);
        assertEquals(0, qq.code);
        JSONObject json = new JSONObject(qq.values.get(1));
        assertEquals(tokens().get(2), json.getString("openKey"));
        assertEquals(tokens().get(1), json.getString("token"));
        assertEquals("kp_actoken", json.getString("sessionType"));
        List<String> stored = new ArrayList<>();
        // The successful login was stored with CallbackHelper, so a handler registered afterwards
        // receives the platform and the same JSON Lua got.
        CallbackHelper.getInstance().handleLoginCallback((p, j) -> stored.add(p + j));
        assertEquals(List.of("tencent_msdk" + qq.values.get(1)), stored);

        // An empty JSON logs in with WeChat tokens: openKey and token are both the type 3 token,
        // and the session type is wc_actoken.
        json = new JSONObject(login("tencent_msdk", "{}", 2).values.get(1));
        assertEquals(tokens().get(3), json.getString("openKey"));
        assertEquals(tokens().get(3), json.getString("token"));
        assertEquals("wc_actoken", json.getString("sessionType"));

        json = new JSONObject(login("tencent_msdk", "{\"platform\":\"qq_hall\"}", 3).values.get(1));
        assertEquals("the hall signs in to QQ", tokens().get(2), json.getString("openKey"));
        assertEquals("kp_actoken", json.getString("sessionType"));
    }

    @Test
    public void msdkLogoutDropsTheRecord() throws Exception {
        login("tencent_msdk", "{\"platform\":\"weixin_qrcode\"}", 1);
        // Logout answers with the platform and an empty value.
        SocialHelper.logout("tencent_msdk", "{}", 2);
        assertEquals(List.of("tencent_msdk", ""), lua(2).values);
        // After logout there is no record for an auto login to use, so it fails.
        assertEquals("MSDK's flag, unchanged", WGPlatform.FLAG_ERROR, login("tencent_msdk", "{\"platform\":\"auto\"}", 3).code);
    }

    @Test
    public void midasLoginNeedsEveryKey() throws Exception {
        // Five of the six required keys; pfKey is added only to the first login, which also
        // carries a debug flag and succeeds.
        String keys = "\"userId\":\"u\",\"userKey\":\"k\",\"sessionId\":\"openid\",\"sessionType\":\"kp_actoken\",\"pf\":\"p\"";
        assertEquals(0, login("tencent_midas", "{" + keys + ",\"pfKey\":\"f\",\"debug\":1}", 1).code);
        LuaCall missing = login("tencent_midas", "{" + keys + "}", 2);
        assertEquals(1, missing.code);
        // The failure message names the missing key.
        assertTrue(missing.message, missing.message.contains("pfKey"));
    }

    @Test
    public void shareSendsWhatItFindsAndReportsTheRest() throws Exception {
        File image = png("share.png");
        // A share with a readable photo path succeeds and answers with the ext value as its only
        // value.
        LuaCall sent = share("{\"shareType\":\"share\",\"ext\":\"level-3\",\"method\":\"WGSendToWeixinWithPhotoPath\",\"imagePath\":\""
                + image + "\",\"scene\":1}", 1);
        assertEquals(0, sent.code);
        assertEquals(List.of("level-3"), sent.values);
        // This send fails in the platform library, and the failure becomes code 1 with a fixed
        // message.
        LuaCall failed = share("{\"shareType\":\"share\",\"method\":\"WGSendToQQ\",\"thumbImageUrl\":\"http://cdn/t.png\",\"scene\":2}", 2);
        assertEquals(1, failed.code);
        assertEquals("WGPlatform share failed", failed.message);
        // An unknown shareType is reported with its name.
        assertEquals("unknow shareType : invite", share("{\"shareType\":\"invite\"}", 3).message);

        SocialHelper.share("tencent_msdk", "{\"shareType\":\"share\",\"method\":\"WGSendToFriend\"}", 4);
        // Nothing waits on callback 4, so the main looper is idled before counting; the three
        // recorded calls are those of the shares above.
        ShadowLooper.idleMainLooper();
        assertEquals("an unknown method sends nothing", 3, ShadowBridgeHelper.calls().size());
    }

    @Test
    public void shareShrinksAnImageToMaxSizeAndReportsOneItCannotRead() throws Exception {
        // Opaque random pixels from a fixed seed compress poorly and repeatably, so half of the
        // PNG's length is a limit that forces the share to shrink the image.
        int[] noise = new int[64 * 64];
        Random random = new Random(7);
        for (int i = 0; i < noise.length; i++) noise[i] = 0xFF000000 | random.nextInt(0x1000000);
        File image = png("noise.png", Bitmap.createBitmap(noise, 64, 64, Bitmap.Config.ARGB_8888));
        // With maxSize set to half the file length, the file sent must be non-empty and no longer
        // than that.
        long maxSize = image.length() / 2;
        LuaCall sent = share("{\"shareType\":\"share\",\"method\":\"WGSendToQQWithPhoto\",\"imagePath\":\""
                + image + "\",\"maxSize\":" + maxSize + "}", 1);
        assertEquals(0, sent.code);
        // The first value is the path of the file that was actually shared.
        long shared = new File(sent.values.get(0)).length();
        assertTrue(shared + " bytes", shared > 0 && shared <= maxSize);

        // A path with no file behind it fails with code 1 and a message naming the file.
        LuaCall unreadable = share("{\"shareType\":\"share\",\"method\":\"WGSendToWeixinWithPhoto\",\"imagePath\":\""
                + new File(activity.getCacheDir(), "missing.png") + "\"}", 2);
        assertEquals(1, unreadable.code);
        assertTrue(unreadable.message, unreadable.message.contains("missing.png"));
    }

    @Test
    public void unknownPlatformIsReportedToLua() throws Exception {
        // An unknown platform answers Lua with code 1, echoing the platform and an empty value.
        LuaCall unknown = login("facebook", "{}", 1);
        assertEquals(1, unknown.code);
        assertEquals(List.of("facebook", ""), unknown.values);
    }
}

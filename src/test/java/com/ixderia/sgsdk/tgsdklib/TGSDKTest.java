/*
 * Robolectric tests of TGSDK's user calls, the promo plist request, and how HTTP failures reach
 * the caller, run inside the game GameHost starts. Answers go to one shared callback as "tag
 * result" or "tag ! error" lines, and next waits for the following line. settings rewrites the
 * shadowed manifest meta-data and re-runs initSDK, so later requests use the changed sites.
 */
package com.ixderia.sgsdk.tgsdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.ixderia.engine.TGServer;
import com.ixderia.sgsdk.tgsdklib.request.TGHttpTaskRequest;
import com.ixderia.sgsdk.tgsdklib.request.TGPartnerLoginTaskRequest;
import com.ixderia.sgsdk.tgsdklib.request.TGPartnerRegisterTaskRequest;
import com.ixderia.sgsdk.tgsdklib.request.TGSGPromoPListRequest;
import com.ixderia.thirdparty.GameHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;

public class TGSDKTest extends GameHost {
    /**
     * Answers in arrival order; next reads by index, so earlier lines stay available.
     */
    private final List<String> got = new ArrayList<>();

    private final TGSDKServiceResultCallBack callback = new TGSDKServiceResultCallBack() {
        public void onSuccess(Object tag, Map<String, String> result) { got.add(tag + " " + result); }
        public void onFailure(Object tag, String error) { got.add(tag + " ! " + error); }
    };

    /** The next answer the user calls get. */
    private String next() throws InterruptedException {
        // The list size at this point is the index of the answer returned, whichever one arrives
        // next.
        int count = got.size();
        until(() -> got.size() > count);
        return got.get(count);
    }

    private String run(TGHttpTaskRequest request) throws InterruptedException {
        // Routes a bare request into the same callback under tag "req", so its answer reads like a
        // user call's.
        request.tag = "req";
        request.handler = new TGHttpTaskRequest.TGHttpTaskRequestHandler() {
            public void onSuccess(TGHttpTaskRequest r, Map<String, String> result) { callback.onSuccess(r.tag, result); }
            public void onFailure(TGHttpTaskRequest r, String error) { callback.onFailure(r.tag, error); }
        };
        request.execute();
        return next();
    }

    /** Changes the manifest's meta-data as TGSDK reads it, then initialises TGSDK again. */
    private void settings(String key, String value) {
        // Edits the package data that getApplicationInfo reads; a copy of the Bundle is changed
        // and installed in place of the old one.
        ApplicationInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        info.metaData = new Bundle(info.metaData);
        info.metaData.remove(key);
        if (value != null) info.metaData.putString(key, value);
        // Reloads every TGSDK field from the edited meta-data. got is cleared afterwards so
        // initSDK's success line is not taken as an answer.
        TGSDK.initSDK(activity, callback);
        got.clear();
    }

    @Test
    public void userCallsHandBackTheirTagAndKeepTheTgid() throws Exception {
        // tgid starts null so the assertion below shows that register stored it.
        TGSDK.getInstance().tgid = null;
        TGSDK.userPlatformRegister("bo", "pw", "register", callback);
        // The tag "register" comes back as given, and the result map prints as {id=10001,
        // username=bo}.
        assertEquals("register {id=10001, username=bo}", next());
        assertEquals("10001", TGSDK.getInstance().tgid);
        TGSDK.userPlatformLogin("bo", "pw", null, callback);
        // A null tag is handed back as null and prints as "null".
        assertEquals("null {id=10001, username=bo}", next());
        // The second hit on /api_open.php is the login, which carries the tgid the register
        // stored.
        assertEquals("the login sends the tgid", "10001", server.hits("/api_open.php").get(1).query.get("tgid"));

        TGPartnerRegisterTaskRequest partnerRegister = new TGPartnerRegisterTaskRequest();
        partnerRegister.setPUid("wx-9");
        partnerRegister.setPartner("weixin");
        String registered = run(partnerRegister);
        assertTrue(registered, registered.contains("p_uid=wx-9"));
        TGPartnerLoginTaskRequest partnerLogin = new TGPartnerLoginTaskRequest();
        partnerLogin.setPUid("wx-9");
        partnerLogin.setPartner("weixin");
        // Partner login gives the partner register's answer without the is_new=1 entry.
        assertEquals(registered.replace(", is_new=1", ""), run(partnerLogin));
    }

    @Test
    public void promoPlistCheckReadsTheServersVersionAndUrl() throws Exception {
        TGSGPromoPListRequest plist = new TGSGPromoPListRequest();
        // A plist answer has no result map, so success prints "req null"; version and URL are then
        // read from the finished request.
        assertEquals("req null", run(plist));
        assertEquals(TGServer.PLIST_VERSION, plist.getVersion());
        assertEquals("http://127.0.0.1:" + PORT + "/plist/" + TGServer.PLIST_VERSION + ".plist", plist.getDownloadURL());
        TGServer.Hit hit = server.hits("/api.php").get(0);
        assertEquals("com.ixderia.thirdparty", hit.query.get("bundleid"));
        assertEquals("", hit.query.get("version"));

        Locale locale = Locale.getDefault();
        // With Japan as the default locale, removing tgsdk.publicsite makes the request fail, and
        // adding tgsdk.publicsite.jp makes it succeed again.
        Locale.setDefault(Locale.JAPAN);
        try {
            settings("tgsdk.publicsite", null);
            assertEquals("req ! Test Site not ready", run(new TGSGPromoPListRequest()));
            settings("tgsdk.publicsite.jp", "127.0.0.1:" + PORT);
            assertEquals("req null", run(new TGSGPromoPListRequest()));
        } finally {
            // The default locale is restored even when an assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void httpTaskFailuresReachTheCaller() throws Exception {
        MockWebServer tg = scriptedServer();
        // One scripted answer for each login in order: 503, optcode false with errcode 7, a body
        // without optcode, an empty body, and optcode true with a user that lacks an id.
        tg.enqueue(new MockResponse().setResponseCode(503));
        tg.enqueue(new MockResponse().setBody("{\"optcode\":false,\"errcode\":7,\"message\":\"banned\"}"));
        tg.enqueue(new MockResponse().setBody("{\"user\":{\"id\":1}}"));
        tg.enqueue(new MockResponse().setBody(""));
        tg.enqueue(new MockResponse().setBody("{\"optcode\":true,\"user\":{\"username\":\"bo\"}}"));
        String[] expected = {"t ! HTTP Error : 503", "t ! 7 : banned", "t ! optcode not found", "t ! Body is empty",
                "t ! 注册未正确返回用户信息"};
        // Set beforehand to show that none of the five failures changes tgid.
        TGSDK.getInstance().tgid = "kept";
        for (String answer : expected) {
            TGSDK.userPlatformLogin("bo", "pw", "t", callback);
            assertEquals(answer, next());
        }
        assertEquals("kept", TGSDK.getInstance().tgid);
        // With tgsdk.socialsite removed and TGSDK re-initialised, a login fails with the
        // site-not-ready error.
        settings("tgsdk.socialsite", null);
        TGSDK.userPlatformLogin("bo", "pw", "t", callback);
        assertEquals("t ! Test Site not ready", next());
    }
}

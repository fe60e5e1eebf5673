/*
 * Tests the analytics request classes and TGReyunHelper against the local server, which receives
 * requests to the analytics host because GameHost sets it as the HTTP proxy. sent checks the
 * fields every body carries. scriptedReyun answers by endpoint, so retry rules show up as counts
 * of paths and logged error lines. Covered: each request's path and context, which failures are
 * resent, the retry queue file, and appid padding.
 */
package com.ixderia.sgsdk.tgsdklib.reyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ixderia.engine.TGServer;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.thirdparty.GameHost;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class TGReyunTest extends GameHost {
    /** Sends the request through the game's helper and returns the body the host got at this path. */
    private JSONObject sent(TGReyunRESTRequest request, String path) throws Exception {
        // Uses the game's shared helper and waits for exactly one hit, so each path is sent only
        // once per test.
        TGReyunHelper.helper().sendRequest(request);
        until(() -> server.hits(path).size() == 1);
        TGServer.Hit hit = server.hits(path).get(0);
        assertEquals(path, hit.path);
        assertEquals("log.reyun.com", hit.host);
        JSONObject body = new JSONObject(hit.body);
        // who is the tgid the test set; deviceid and channelid come from TGSDK's udid and the test
        // manifest's channel.
        assertEquals("10001", body.getString("who"));
        assertEquals(32, body.getString("appid").length());
        JSONObject context = body.getJSONObject("context");
        assertEquals(TGSDK.getInstance().udid, context.getString("deviceid"));
        assertEquals("tgpub0001", context.getString("channelid"));
        return body;
    }

    private JSONObject context(TGReyunRESTRequest request, String path) throws Exception {
        return sent(request, path).getJSONObject("context");
    }

    @Test
    public void eachAnalyticsRequestReachesTheHostWithItsContext() throws Exception {
        // Set first so that the who field of each body matches.
        TGSDK.getInstance().tgid = "10001";
        sent(new TGReyunInstallRequest(), "/receive/rest/install");
        TGReyunStartupRequest startup = new TGReyunStartupRequest();
        startup.tz = "+8";
        assertEquals("+8", context(startup, "/receive/rest/startup").getString("tz"));
        TGReyunRegisterRequest register = new TGReyunRegisterRequest();
        register.accounttype = "qq";
        assertEquals("qq", context(register, "/receive/rest/register").getString("accounttype"));
        TGReyunLoggedinRequest loggedin = new TGReyunLoggedinRequest();
        loggedin.serverid = "s1";
        assertEquals("s1", context(loggedin, "/receive/rest/loggedin").getString("serverid"));
        // Event pairs go inside context beside the standard fields, and the event name goes into
        // what.
        HashMap<String, String> pairs = new HashMap<>();
        pairs.put("stage", "2");
        JSONObject event = sent(new TGReyunEventRequest("boss", pairs), "/receive/rest/event");
        assertEquals("boss", event.getString("what"));
        assertEquals("2", event.getJSONObject("context").getString("stage"));
        TGReyunEconomyRequest economy = new TGReyunEconomyRequest();
        economy.itemname = "sword";
        assertEquals("sword", context(economy, "/receive/rest/economy").getString("itemname"));
        TGReyunPaymentRequest payment = new TGReyunPaymentRequest();
        payment.transactionid = "t-1";
        assertEquals("t-1", context(payment, "/receive/rest/payment").getString("transactionid"));
        TGReyunQuestRequest quest = new TGReyunQuestRequest();
        quest.questid = "q-1";
        assertEquals("q-1", context(quest, "/receive/rest/quest").getString("questid"));
        sent(new TGReyunHeartbeatRequest(), "/receive/rest/heartbeat");
    }

    /**
     * volatile because the dispatcher reads it on the server's thread while the test thread
     * changes it.
     */
    private volatile boolean installFails = true;
    /**
     * A copy-on-write list lets the dispatcher thread add paths while the test thread streams over
     * them.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();

    /** The analytics host through the proxy: installs answer 404 while installFails, startups 500, registers status 1, the rest status 0. */
    private void scriptedReyun() throws Exception {
        scriptedServer().setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) {
                // Through the proxy the request line holds the full URL; removing the host's rest
                // prefix leaves just the endpoint, such as install.
                String path = request.getRequestLine().split(" ")[1].replace("http://log.reyun.com/receive/rest/", "");
                paths.add(path);
                if (path.equals("install") && installFails) return new MockResponse().setResponseCode(404);
                if (path.equals("startup")) return new MockResponse().setResponseCode(500);
                if (path.equals("register")) return new MockResponse().setBody("{\"status\":1}");
                return new MockResponse().setBody("{\"status\":0}");
            }
        });
    }

    private static void failures(int count) throws InterruptedException {
        // Waits until exactly count error lines have been logged under the helper's tag, one for
        // each failed send.
        until(() -> ShadowLog.getLogsForTag("Reyun").stream().filter(l -> l.msg.startsWith("Reyun Error")).count() == count);
    }

    private long sent(String path) {
        return paths.stream().filter(path::equals).count();
    }

    @Test
    public void onlyClientErrorsOfRetryableRequestsAreSentAgain() throws Exception {
        // Four failures follow: install and the heartbeat given install's path both get 404,
        // startup gets 500 and register gets status 1. Sending loggedin then flushes the queue.
        // Install hits reach 3, so exactly one of the two 404s is resent, and the fifth error is
        // that resend failing again. Startup, register and loggedin stay at one hit each.
        scriptedReyun();
        TGReyunHelper helper = new TGReyunHelper();
        helper.sendRequest(new TGReyunInstallRequest());
        helper.sendRequest(new TGReyunStartupRequest());
        helper.sendRequest(new TGReyunRegisterRequest());
        helper.sendRequest(new TGReyunHeartbeatRequest() {
            public String getLocation() { return "/receive/rest/install"; }
        });
        failures(4);
        helper.sendRequest(new TGReyunLoggedinRequest());
        until(() -> sent("install") == 3);
        failures(5);
        assertEquals(List.of(1L, 1L, 1L), List.of(sent("startup"), sent("register"), sent("loggedin")));
    }

    @Test
    public void theRetryQueueIsKeptOnStoragePastTenAndLoadedBack() throws Exception {
        // Eleven failed installs put the queue on storage as tg.reyun.json, and one entry for
        // another host is added by hand. A new helper reads and deletes the file. Its next send
        // resends the 11 installs, for 22 install hits in total, and all of them fail again, which
        // brings the error count to 22.
        scriptedReyun();
        TGReyunHelper helper = new TGReyunHelper();
        for (int i = 0; i < 11; i++) helper.sendRequest(new TGReyunInstallRequest());
        failures(11);
        File kept = new File(Environment.getExternalStorageDirectory(), "tg.reyun.json");
        JSONArray queue = new JSONArray(new String(Files.readAllBytes(kept.toPath())));
        assertEquals(11, queue.length());
        // Every plain HTTP request passes through the proxy, so a send of this entry would show
        // "elsewhere" in its path; the check below finds none.
        queue.put(new JSONObject().put("url", "http://elsewhere.example/receive/rest/install").put("data", "{}"));
        try (FileOutputStream out = new FileOutputStream(kept)) {
            out.write(queue.toString().getBytes());
        }
        TGReyunHelper loaded = new TGReyunHelper();
        assertFalse(kept.exists());
        loaded.sendRequest(new TGReyunQuestRequest());
        until(() -> sent("install") == 22);
        assertTrue(paths.stream().noneMatch(p -> p.contains("elsewhere")));

        // One more failing install on the shared helper gives error 23. Pausing and stopping the
        // game writes its one-entry queue to the file. Once installs succeed, the next send
        // resends it, for 24 install hits.
        TGReyunHelper.helper().sendRequest(new TGReyunInstallRequest());
        failures(23);
        game.pause().stop();
        assertEquals("stop keeps the queue", 1, new JSONArray(new String(Files.readAllBytes(kept.toPath()))).length());
        installFails = false;
        TGReyunHelper.helper().sendRequest(new TGReyunQuestRequest());
        until(() -> sent("install") == 24);
    }

    @Test
    public void appidIsPaddedOrCutToThirtyTwo() throws Exception {
        // The manifest's appid gives the value below; a 28-character id gets four leading zeros,
        // and a 35-character id keeps only its first 32 characters.
        String appID = TGSDK.getInstance().appID;
        try {
            assertEquals("ixderia0000000000000000tgapp0001", new JSONObject(new TGReyunInstallRequest().getData()).getString("appid"));
            TGSDK.getInstance().appID = "a123456789012345678901234567";
            assertEquals("0000a123456789012345678901234567", new JSONObject(new TGReyunInstallRequest().getData()).getString("appid"));
            TGSDK.getInstance().appID = "b1234567890123456789012345678901234";
            assertEquals("b1234567890123456789012345678901", new JSONObject(new TGReyunInstallRequest().getData()).getString("appid"));
        } finally {
            // TGSDK's instance is shared, so the original appID is put back.
            TGSDK.getInstance().appID = appID;
        }
    }
}

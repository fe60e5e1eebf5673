/*
 * Tests the tracker against the counter endpoint of the local server. Init keeps the two keys and
 * a local property that later counters carry in their metadata. A counter whose send fails is sent
 * again on a later resume of the game, with the same counterid, and the queue ends empty.
 */
package com.ixderia.sgtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixderia.engine.ShadowSGDataTracker;
import com.ixderia.engine.TGServer;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.thirdparty.GameHost;

import java.util.HashMap;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Test;

public class SGDataTrackerTest extends GameHost {
    private static final String COUNTER_SITE = "http://127.0.0.1:" + PORT + "/api_client.php";

    private static HashMap<String, String> property(String key, String value) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put(key, value);
        return properties;
    }

    @Test
    public void initKeepsTheKeysAndCountersReachTheCounterSite() throws Exception {
        // The shadow shows that the second argument is kept as the game id and the first as the
        // app key.
        SGDataTracker.InitSGDataTracker("app-key", "game-key", "stream-1", COUNTER_SITE, property("server", "s1"), true, false);
        assertEquals("game-key", ShadowSGDataTracker.gameId);
        assertEquals("app-key", ShadowSGDataTracker.appKey);

        SGDataTracker.SendCounter("level_up", property("level", "3"));
        // Waits for the first counter; after useCurl is set to false, the second hit is expected
        // as soon as SendCounter returns.
        until(() -> server.hits("/api_client.php").size() == 1);
        TGSDK.getInstance().useCurl = false;
        SGDataTracker.SendCounter("quit", null);
        List<TGServer.Hit> hits = server.hits("/api_client.php");
        assertEquals(2, hits.size());
        JSONObject queued = new JSONObject(hits.get(0).body);
        assertEquals("level_up", queued.getString("message"));
        assertEquals("3", queued.getJSONObject("metadata").getString("level"));
        // The server property from init is merged into each counter's metadata beside the
        // counter's own level.
        assertEquals("init's local property", "s1", queued.getJSONObject("metadata").getString("server"));
        assertEquals("game-key", queued.getString("gameid"));
        assertEquals("quit", new JSONObject(hits.get(1).body).getString("message"));
    }

    @Test
    public void aFailedCounterIsSentAgainOnTheNextResume() throws Exception {
        MockWebServer counters = scriptedServer();
        counters.enqueue(new MockResponse().setResponseCode(500));
        counters.enqueue(new MockResponse());
        SGDataTracker.SendCounter("boss", null);
        // Each poll pauses and resumes the game so that failed counters are resent; it ends once
        // the server has seen both the 500 and the accepted resend.
        until(() -> {
            game.pause().resume();
            return counters.getRequestCount() == 2;
        });
        String first = new JSONObject(counters.takeRequest().getBody().readUtf8()).getString("counterid");
        assertEquals(first, new JSONObject(counters.takeRequest().getBody().readUtf8()).getString("counterid"));
        // The accepted resend is not requeued, so nothing is left to pop.
        assertNull("the queue is empty", SGDataTracker.PopCounter());
    }
}

package com.ixderia.sgsdk.tgsdklib.reyun;

import static org.junit.Assert.assertEquals;

import com.ixderia.engine.TGServer;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.thirdparty.GameHost;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

public class TGReyunTest extends GameHost {
    @Test
    public void eachAnalyticsRequestReachesTheHostWithItsContext() throws Exception {
        HashMap<String, String> pairs = new HashMap<>();
        pairs.put("stage", "2");
        TGReyunRESTRequest[] requests = {new TGReyunInstallRequest(), new TGReyunStartupRequest(),
                new TGReyunRegisterRequest(), new TGReyunLoggedinRequest(), new TGReyunEventRequest("boss", pairs),
                new TGReyunEconomyRequest(), new TGReyunPaymentRequest(), new TGReyunQuestRequest(), new TGReyunHeartbeatRequest()};
        ((TGReyunStartupRequest) requests[1]).tz = "+8";
        TGSDK.getInstance().tgid = "10001";
        for (TGReyunRESTRequest request : requests) {
            TGReyunHelper.helper().sendRequest(request);
            until(() -> server.hits(request.getLocation()).size() == 1);
            TGServer.Hit hit = server.hits(request.getLocation()).get(0);
            assertEquals("log.reyun.com", hit.host);
            JSONObject body = new JSONObject(hit.body);
            assertEquals("10001", body.getString("who"));
            assertEquals(32, body.getString("appid").length());
            JSONObject context = body.getJSONObject("context");
            assertEquals(TGSDK.getInstance().udid, context.getString("deviceid"));
            assertEquals("tgpub0001", context.getString("channelid"));
            for (String key : request.getContext().keySet()) {
                assertEquals(key, request.getContext().get(key), context.getString(key));
            }
        }
        JSONObject event = new JSONObject(server.hits("/receive/rest/event").get(0).body);
        assertEquals("boss", event.getString("what"));
        assertEquals("2", event.getJSONObject("context").getString("stage"));
        assertEquals("+8", new JSONObject(server.hits("/receive/rest/startup").get(0).body).getJSONObject("context").getString("tz"));
    }
}

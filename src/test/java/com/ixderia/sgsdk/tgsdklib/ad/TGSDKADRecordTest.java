/*
 * Checks TGSDKADRecord built from a JSON object with lastTime, duration and a level array of ad
 * types. The record lists them without the adType prefix, in lower case. recordAD removes the
 * entry at an index, and the result is kept on the device for later records with the same values.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TGSDKADRecordTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private TGSDKADRecord record(String lastTime, int duration) throws Exception {
        return new TGSDKADRecord(context, new JSONObject().put("lastTime", lastTime).put("duration", duration)
                .put("level", new org.json.JSONArray().put("adTypeUnity").put("adTypeVungle")));
    }

    @Test
    public void shownAdsAreKeptUntilANewListOrTheDurationEnds() throws Exception {
        // With lastTime t1 and duration 3600 the list starts as [unity, vungle]. Recording index 0
        // twice empties it, shown as null, and a fresh record with the same values sees the same
        // state.
        TGSDKADRecord ads = record("t1", 3600);
        assertEquals(List.of("unity", "vungle"), ads.adList());
        ads.recordAD(0);
        assertEquals(List.of("vungle"), ads.adList());
        assertEquals("kept on the device", List.of("vungle"), record("t1", 3600).adList());
        ads.recordAD(0);
        assertNull(ads.adList());
        assertNull("none left after a reload", record("t1", 3600).adList());
        // A new lastTime gives the full list again; with duration 0, a recorded ad does not
        // shorten the next record's list.
        assertEquals("a new lastTime starts again", List.of("unity", "vungle"), record("t2", 0).adList());
        record("t2", 0).recordAD(1);
        assertEquals("a spent duration refreshes", List.of("unity", "vungle"), record("t2", 0).adList());
    }
}

/*
 * Stand-in for the game's native tracker library behind SGDataTracker, for the native members that Java
 * calls: it stages counter metadata, builds counters (JSON with a new counterid), queues them for TGSDK,
 * and sends one straight to the track server given at init. What is staged before init becomes the
 * tracker's local properties, which every counter carries in its metadata beside its own.
 */
package com.ixderia.engine;

import com.ixderia.sgtrack.SGDataTracker;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SGDataTracker.class)
public class ShadowSGDataTracker {
    public static String gameId;
    public static String appKey;
    public static String streamId;
    public static String versionName;
    public static String trackServerUrl;
    public static boolean logEnabled;
    public static boolean useCache;

    private static JSONObject staged = new JSONObject();
    private static JSONObject localProperties = new JSONObject();
    private static final Deque<String> queue = new ArrayDeque<String>();

    @Implementation
    public static synchronized void InitSGDataTracker(String inGameId, String inAppKey, String inStreamId, String inVersionName,
                                                      String inTrackServerUrl, boolean isLogEnabled, boolean shouldUseCache) {
        gameId = inGameId;
        appKey = inAppKey;
        streamId = inStreamId;
        versionName = inVersionName;
        trackServerUrl = inTrackServerUrl;
        logEnabled = isLogEnabled;
        useCache = shouldUseCache;
        localProperties = staged;
        staged = new JSONObject();
    }

    @Implementation
    public static synchronized void PrepareCounterMetaData() {
        staged = new JSONObject();
    }

    @Implementation
    public static synchronized void AddCounterMetaData(String key, String value) {
        try {
            staged.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String counter(String message) {
        try {
            JSONObject counter = new JSONObject();
            counter.put("counterid", UUID.randomUUID().toString());
            counter.put("gameid", gameId);
            counter.put("appkey", appKey);
            counter.put("message", message);
            JSONObject metadata = new JSONObject(localProperties.toString());
            for (Iterator<String> keys = staged.keys(); keys.hasNext(); ) {
                String key = keys.next();
                metadata.put(key, staged.get(key));
            }
            counter.put("metadata", metadata);
            return counter.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    public static synchronized void PushCounterWithMetaData(String message) {
        queue.addLast(counter(message));
    }

    @Implementation
    public static synchronized void PushCounterWithCounterData(String counterData) {
        queue.addLast(counterData);
    }

    @Implementation
    public static synchronized String PopCounter() {
        return queue.pollFirst();
    }

    @Implementation
    public static synchronized void SendCounterWithMetaData(String message) {
        Request request = new Request.Builder().url(trackServerUrl)
                .post(RequestBody.create(MediaType.parse("application/json"), counter(message))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            System.out.println("tracker sent a counter to " + trackServerUrl + " : HTTP " + response.code());
        } catch (IOException e) {
            System.out.println("tracker could not send a counter to " + trackServerUrl + " : " + e);
        }
    }

    public static synchronized void reset() {
        queue.clear();
        staged = new JSONObject();
        localProperties = new JSONObject();
        gameId = appKey = streamId = versionName = trackServerUrl = null;
    }
}

/*
 * Base class for the integration tests. Before each test it clears the shadows, starts TGServer on
 * the engine's port and routes plain HTTP through it as a proxy. It then registers a media content
 * provider and sets up SGThirdPartyActivity, which creates, starts and resumes it. After each test
 * the proxy properties are cleared and both servers are stopped. Helpers swap in a scripted
 * server, fetch Lua callbacks, write PNG files and wait with a time limit.
 */
package com.ixderia.thirdparty;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.ixderia.engine.EngineExample;
import com.ixderia.engine.MediaStoreProvider;
import com.ixderia.engine.ShadowBridgeHelper;
import com.ixderia.engine.ShadowSGDataTracker;
import com.ixderia.engine.TGServer;
import com.ixderia.thirdparty.activity.SGThirdPartyActivity;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the game as its host does: the stand-ins, then SGThirdPartyActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
    protected static final int PORT = EngineExample.TG_PORT;
    protected TGServer server;
    protected ActivityController<SGThirdPartyActivity> game;
    protected SGThirdPartyActivity activity;
    /**
     * Set only after scriptedServer is called; stopGame closes it then.
     */
    private MockWebServer scripted;

    /** Keeps what a ThirdPartyCallback is given, one line each. */
    public static class Results implements ThirdPartyCallback {
        public final List<String> got = new ArrayList<>();
        public void onCompleted(String result) { got.add("done " + result); }
        public void onError(int code, String errorMessage) { got.add(code + " " + errorMessage); }
    }

    @Before
    public void startGame() throws Exception {
        // The shadows keep static records, so clearing them first keeps an earlier test's calls
        // out of this one.
        ShadowBridgeHelper.clear();
        ShadowSGDataTracker.reset();
        server = TGServer.start(PORT);
        // JVM-wide proxy properties send plain HTTP requests for any host, such as the analytics
        // host, to the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(PORT));
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // setup moves the activity through create, start and resume, so the SDKs are initialised
        // before the test body runs.
        game = Robolectric.buildActivity(SGThirdPartyActivity.class).setup();
        activity = game.get();
    }

    @After
    public void stopGame() throws IOException {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
        if (scripted != null) scripted.close();
    }

    /** A scripted server in the TG server's place, for answers it does not give. */
    protected MockWebServer scriptedServer() throws IOException {
        // Both servers use PORT, so the TG server is stopped before the scripted one binds the
        // same address.
        server.stop();
        scripted = new MockWebServer();
        scripted.start(InetAddress.getByName("127.0.0.1"), PORT);
        return scripted;
    }

    /** What Lua got for this callback id. */
    protected static ShadowBridgeHelper.LuaCall lua(int callback) throws InterruptedException {
        // waitFor gives null when no call came for this id, and the assertion then names the id.
        ShadowBridgeHelper.LuaCall call = ShadowBridgeHelper.waitFor(callback);
        assertNotNull("no Lua callback " + callback, call);
        return call;
    }

    /** A small PNG in the activity's cache dir. */
    protected File png(String name) throws IOException {
        // A 4 by 4 ARGB bitmap; PNG is lossless, so the quality argument of 100 has no effect.
        return png(name, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    }

    /** This bitmap as a PNG in the activity's cache dir. */
    protected File png(String name, Bitmap bitmap) throws IOException {
        File image = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image;
    }

    protected static void until(BooleanSupplier done) throws InterruptedException {
        // idleUntil returns false when its time runs out, and the test fails. The condition may
        // have side effects, which the resume test uses to pause and resume the game on each poll.
        if (!ShadowBridgeHelper.idleUntil(done)) fail("timed out");
    }
}

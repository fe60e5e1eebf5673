/*
 * Checks the bridge's shared pieces against the activity GameHost starts: saving an image to the
 * photo album through the media store, the CallbackHelper singleton that holds a login result
 * until a handler takes it, the activity-prefixed SharedPreferences names, and how
 * ThirdPartyRunnable turns results and errors into the "code message" strings collected in
 * Results. Each test drives a class directly and reads back either the collected strings or the
 * Robolectric log.
 */
package com.ixderia.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixderia.thirdparty.callbacker.CallbackHelper;
import com.ixderia.thirdparty.media.SaveToPhotosAlbumRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ThirdPartyTest extends GameHost {
    @Test
    public void saveToPhotosAlbumReturnsTheMediaStoreUriAndScansIt() throws Exception {
        // run() is called on this thread, so the assertion right after it expects exactly one
        // result to be collected already.
        File image = png("shot.png");
        Results results = new Results();
        new SaveToPhotosAlbumRunnable(image.getPath(), null, activity, results).run();
        assertEquals(1, results.got.size());
        // Success is reported as "done " followed by the content URI the media store returned,
        // which ends in the numeric id of the inserted row.
        assertTrue(results.got.get(0), results.got.get(0).matches("done content://media/external/images/media/\\d+"));
        boolean scanned = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SaveToPhotosAlbumRunnable")) {
            // substring(5) drops the five characters of "done " so the log line is compared with
            // the bare URI; |= keeps the flag true once any log item has matched.
            scanned |= item.msg.equals("scan connected, scan file : " + results.got.get(0).substring(5));
        }
        assertTrue("the media scan starts", scanned);

        Results missing = new Results();
        // A path to a file that does not exist, with an empty second argument, must report an
        // error starting with code 1 instead of a URI.
        new SaveToPhotosAlbumRunnable(new File(activity.getCacheDir(), "none.png").getPath(), "", activity, missing).run();
        assertTrue(missing.got.toString(), missing.got.get(0).startsWith("1 "));
    }

    @Test
    public void callbackHelperDeliversAStoredLoginOnce() {
        List<String> delivered = new ArrayList<>();
        // The helper is a shared singleton, so this handler, which records nothing, takes whatever
        // an earlier test left stored.
        CallbackHelper.getInstance().handleLoginCallback((parter, json) -> {});
        CallbackHelper.getInstance().getDefaultLoginCallback("qq").onError(1, "cancelled");
        // After an error callback, the next handler is still called at once, but with an empty
        // partner and empty JSON, which gives the first "=".
        CallbackHelper.getInstance().handleLoginCallback((parter, json) -> delivered.add(parter + "=" + json));
        CallbackHelper.getInstance().getDefaultLoginCallback("qq").onCompleted("{\"openId\":\"A\"}");
        // The stored success goes to this handler, and the next one gets empty strings again, so a
        // login is delivered only once.
        CallbackHelper.getInstance().handleLoginCallback((parter, json) -> delivered.add(parter + "=" + json));
        CallbackHelper.getInstance().handleLoginCallback((parter, json) -> delivered.add(parter + "=" + json));
        assertEquals(List.of("=", "qq={\"openId\":\"A\"}", "="), delivered);
    }

    @Test
    public void sharedPreferencesAreNamedAfterTheActivity() {
        // The named variant is read back from the file "SGThirdPartyActivity_login" and the
        // no-argument one from "SGThirdPartyActivity"; commit() writes synchronously, so the
        // direct reads below see the values.
        SGThirdPartyHelper.getInstance().getSharedPreferences("login").edit().putString("user", "A").commit();
        SGThirdPartyHelper.getInstance().getSharedPreferences().edit().putString("user", "B").commit();
        assertEquals("A", activity.getSharedPreferences("SGThirdPartyActivity_login", 0).getString("user", null));
        assertEquals("B", activity.getSharedPreferences("SGThirdPartyActivity", 0).getString("user", null));
    }

    @Test
    public void thirdPartyRunnableReportsCodesAndMessages() {
        Results results = new Results();
        // An anonymous subclass with an empty body is enough, because finish and error are
        // inherited.
        ThirdPartyRunnable runnable = new ThirdPartyRunnable(activity, results) {};
        runnable.finish("ok");
        // A null exception falls back to "1 api call fail"; an enum error reports its own code and
        // message, SUCCESS gives "0 " with an empty message, and FACEBOOK_USER_CANCELED reads "4
        // unknow error".
        runnable.error((SGThirdPartyException) null);
        runnable.error(SGThirdPartyError.JSON_PARSE_ERROR);
        runnable.error(SGThirdPartyError.FACEBOOK_USER_CANCELED);
        runnable.error(SGThirdPartyError.SUCCESS);
        runnable.error(SGThirdPartyError.SINAWEIBO_TOKEN_IS_NULL, "no token");
        // A plain exception reports code 1 with its message, or "api call fail" when its message
        // is null, as the last expected entry shows.
        runnable.error(new IllegalStateException("boom"));
        runnable.error(new IllegalStateException());
        assertEquals(List.of("done ok", "1 api call fail", "2 json parse error", "4 unknow error", "0 ",
                "6 no token", "1 boom", "1 api call fail"), results.got);
        // With a null receiver, error must return without throwing; the test passes only if no
        // exception escapes.
        new ThirdPartyRunnable(activity, null) {}.error(SGThirdPartyError.FAIL);
    }
}

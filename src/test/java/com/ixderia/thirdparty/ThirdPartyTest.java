package com.ixderia.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.ixderia.thirdparty.media.SaveToPhotosAlbumRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ThirdPartyTest extends GameHost {
    /** Keeps what a ThirdPartyCallback is given, one line each. */
    static class Results implements ThirdPartyCallback {
        final List<String> got = new ArrayList<>();
        public void onCompleted(String result) { got.add("done " + result); }
        public void onError(int code, String errorMessage) { got.add(code + " " + errorMessage); }
    }

    @Test
    public void saveToPhotosAlbumReturnsTheMediaStoreUriAndScansIt() throws Exception {
        File image = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Results results = new Results();
        new SaveToPhotosAlbumRunnable(image.getPath(), null, activity, results).run();
        assertEquals(1, results.got.size());
        assertTrue(results.got.get(0), results.got.get(0).matches("done content://media/external/images/media/\\d+"));
        boolean scanned = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SaveToPhotosAlbumRunnable")) {
            scanned |= item.msg.equals("scan connected, scan file : " + results.got.get(0).substring(5));
        }
        assertTrue("the media scan starts", scanned);

        Results missing = new Results();
        new SaveToPhotosAlbumRunnable(new File(activity.getCacheDir(), "none.png").getPath(), "", activity, missing).run();
        assertTrue(missing.got.toString(), missing.got.get(0).startsWith("1 "));
    }
}

package com.ixderia.thirdparty.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixderia.thirdparty.application.SGThirdPartyApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SDKHelperTest {
    private static List<String> logs(String tag, String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) found.add(item.msg);
        }
        return found;
    }

    @Test
    public void applicationStartTriesEachListedPlatform() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SGThirdPartyApplication);
        assertEquals(List.of("load com.ixderia.thirdparty.sdk.Tencent_msdkSDKApplication",
                "load com.ixderia.thirdparty.sdk.Tencent_midasSDKApplication",
                "load com.ixderia.thirdparty.sdk.TgsdkSDKApplication"), logs("SDKHelper", "load "));
    }
}

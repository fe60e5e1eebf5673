package com.ixderia.thirdparty.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.thirdparty.GameHost;
import com.ixderia.thirdparty.SGThirdPartyHelper;
import com.ixderia.thirdparty.ThirdPartyCallback;
import com.ixderia.thirdparty.activity.SGThirdPartyActivity;
import com.ixderia.thirdparty.application.SGThirdPartyApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class SDKHelperTest extends GameHost {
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
        List<String> loads = logs("SDKHelper", "load ");
        assertEquals(List.of("load com.ixderia.thirdparty.sdk.Tencent_msdkSDKApplication",
                "load com.ixderia.thirdparty.sdk.Tencent_midasSDKApplication",
                "load com.ixderia.thirdparty.sdk.TgsdkSDKApplication"), loads.subList(0, 3));
    }

    @Test
    public void activityStartRegistersHelpersAndInitialisesTGSDK() {
        assertSame(activity, SGThirdPartyHelper.getInstance().getActivity());
        assertTrue(SDKHelper.getSDK(activity, "tencent_msdk") instanceof Tencent_msdkSDKHelper);
        assertTrue(SDKHelper.getSDK("tgsdk") instanceof TgsdkSDKHelper);
        assertNull("no helper class for Midas", SDKHelper.getSDK("tencent_midas"));
        assertTrue(logs("SDKHelper", "You do not implement").contains(
                "You do not implement com.ixderia.thirdparty.sdk.Tencent_midasSDKHelper"));
        assertSame(activity, TGSDK.getInstance().getContext());
        assertEquals("tgapp0001", TGSDK.getInstance().appID);
        assertNotNull(TGSDK.getInstance().udid);
    }

    private static int[] loginOnResume(Tencent_msdkSDKHelper msdk) {
        final int[] logins = {0};
        msdk.registerLoginCallback(new ThirdPartyCallback() {
            public void onCompleted(String result) { logins[0]++; }
            public void onError(int code, String errorMessage) { logins[0]++; }
        });
        return logins;
    }

    @Test
    public void lifecycleReachesEachHelperAndDestroyClearsTheRegistry() {
        ActivityController<SGThirdPartyActivity> other = Robolectric.buildActivity(SGThirdPartyActivity.class).create().start();
        Tencent_msdkSDKHelper msdk = (Tencent_msdkSDKHelper) SDKHelper.getSDK(other.get(), "tencent_msdk");
        int[] first = loginOnResume(msdk);
        SDKHelper.sdkOnResume(other.get(), "tencent_msdk");
        assertEquals("the first resume logs in", 1, first[0]);
        int[] later = loginOnResume(msdk);
        other.resume().pause().resume();
        assertEquals("later resumes do not", 0, later[0]);
        other.pause().stop().destroy();
        assertNull(SDKHelper.getSDK(other.get(), "tencent_msdk"));

        SDKHelper.sdkOnDestroy(activity, "tgsdk");
        assertNull(SDKHelper.getSDK(activity, "tencent_msdk"));
    }
}

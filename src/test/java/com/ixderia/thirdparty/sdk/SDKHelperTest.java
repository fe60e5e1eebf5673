/*
 * Checks SDKHelper, which turns the manifest's list of platform names into per-platform
 * application and helper classes. When the application starts, it tries a class for each listed
 * platform and logs each attempt; when the activity starts, it registers the helper classes that
 * exist and logs those that do not. The tests read those logs, query the registry before and after
 * lifecycle calls, and check the device identifiers taken from the telephony and Wi-Fi services.
 */
package com.ixderia.thirdparty.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.thirdparty.GameHost;
import com.ixderia.thirdparty.SGThirdPartyHelper;
import com.ixderia.thirdparty.activity.SGThirdPartyActivity;
import com.ixderia.thirdparty.application.SGThirdPartyApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

public class SDKHelperTest extends GameHost {
    /**
     * Collects, in logged order, the messages under one tag that start with prefix.
     */
    private static List<String> logs(String tag, String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) found.add(item.msg);
        }
        return found;
    }

    @Test
    public void applicationStartTriesEachListedPlatform() {
        // The runtime must use SGThirdPartyApplication, because the load log lines below come from
        // its start.
        assertTrue(RuntimeEnvironment.getApplication() instanceof SGThirdPartyApplication);
        List<String> loads = logs("SDKHelper", "load ");
        // Each class name is the platform name with its first letter upper-cased plus
        // "SDKApplication", in manifest order: "tencent_msdk" becomes Tencent_msdkSDKApplication
        // and "tgsdk" becomes TgsdkSDKApplication. Only the first three lines are compared.
        assertEquals(List.of("load com.ixderia.thirdparty.sdk.Tencent_msdkSDKApplication",
                "load com.ixderia.thirdparty.sdk.Tencent_midasSDKApplication",
                "load com.ixderia.thirdparty.sdk.TgsdkSDKApplication"), loads.subList(0, 3));
    }

    @Test
    public void activityStartRegistersHelpersAndInitialisesTGSDK() {
        assertSame(activity, SGThirdPartyHelper.getInstance().getActivity());
        // Both the activity-keyed and the name-only getSDK find the registered helpers.
        assertTrue(SDKHelper.getSDK(activity, "tencent_msdk") instanceof Tencent_msdkSDKHelper);
        assertTrue(SDKHelper.getSDK("tgsdk") instanceof TgsdkSDKHelper);
        // tencent_midas is listed but has no helper class, so getSDK returns null and the miss is
        // logged.
        assertNull("no helper class for Midas", SDKHelper.getSDK("tencent_midas"));
        assertTrue(logs("SDKHelper", "You do not implement").contains(
                "You do not implement com.ixderia.thirdparty.sdk.Tencent_midasSDKHelper"));
        assertSame(activity, TGSDK.getInstance().getContext());
        // TGSDK is initialised with the activity as context and with an app id, and it is given a
        // device id.
        assertEquals("tgapp0001", TGSDK.getInstance().appID);
        assertNotNull(TGSDK.getInstance().udid);
    }

    /**
     * Registers a new Results as the msdk helper's pending login callback and returns it, so the
     * caller can see whether a resume answered it.
     */
    private static Results loginOnResume(Tencent_msdkSDKHelper msdk) {
        Results logins = new Results();
        msdk.registerLoginCallback(logins);
        return logins;
    }

    @Test
    public void lifecycleReachesEachHelperAndDestroyClearsTheRegistry() {
        // A second activity gets its own helpers, so its lifecycle can be driven without touching
        // the shared activity.
        ActivityController<SGThirdPartyActivity> other = Robolectric.buildActivity(SGThirdPartyActivity.class).create().start();
        Tencent_msdkSDKHelper msdk = (Tencent_msdkSDKHelper) SDKHelper.getSDK(other.get(), "tencent_msdk");
        Results first = loginOnResume(msdk);
        // The first sdkOnResume answers the pending login with one result.
        SDKHelper.sdkOnResume(other.get(), "tencent_msdk");
        assertEquals("the first resume logs in", 1, first.got.size());
        Results later = loginOnResume(msdk);
        // Later resumes through the controller leave the newly registered callback unanswered.
        other.resume().pause().resume();
        assertEquals("later resumes do not", 0, later.got.size());
        // Destroying the activity removes its helpers from the registry.
        other.pause().stop().destroy();
        assertNull(SDKHelper.getSDK(other.get(), "tencent_msdk"));

        // sdkOnDestroy for one platform removes only that platform's helper for this activity.
        SDKHelper.sdkOnDestroy(activity, "tgsdk");
        assertNull(SDKHelper.getSDK(activity, "tgsdk"));
        assertTrue("one platform's destroy keeps the others", SDKHelper.getSDK(activity, "tencent_msdk") instanceof Tencent_msdkSDKHelper);
    }

    @Test
    public void sdkListIsTheManifestsAndHasSdkIgnoresCase() {
        // sdkList returns the manifest string unchanged, comma separated and in order; hasSDK
        // ignores case while getSDK needs the exact name, so "TGSDK" is found by one and not by
        // the other.
        assertEquals("tencent_msdk,tencent_midas,tgsdk", SDKHelper.sdkList());
        assertTrue(SDKHelper.hasSDK("TGSDK"));
        assertTrue(SDKHelper.hasSDK("tencent_midas"));
        assertFalse(SDKHelper.hasSDK("facebook"));
        assertNull("getSDK matches the exact name", SDKHelper.getSDK("TGSDK"));
    }

    @Test
    public void deviceFactsComeFromTheSystemServices() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // With no device id set, the IMEI is an empty string rather than null.
        assertEquals("", SDKHelper.getIMEI());
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setSubscriberId("460001234567890");
        assertEquals("356938035643809", SDKHelper.getIMEI());
        assertEquals("460001234567890", SDKHelper.getIMSIFromSIMCard());
        // The MAC comes from the Wi-Fi service's connection info, so a WifiInfo carrying an
        // address is installed there.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("ac:de:48:00:11:22");
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("ac:de:48:00:11:22", SDKHelper.getMAC());
    }
}

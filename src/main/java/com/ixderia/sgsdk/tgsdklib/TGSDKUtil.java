/*
 * Static helpers over TGSDK's state. debug logs under tag "TGSDK" only while debugEnv or enableLog
 * is on. The site getters read tgsdk.-prefixed meta-data and return null when a key is absent.
 */
package com.ixderia.sgsdk.tgsdklib;

import android.util.Log;

import java.util.Locale;

public class TGSDKUtil {
    public static void debug(String message) {
        if (TGSDK.getInstance().debugEnv || TGSDK.getInstance().enableLog) {
            Log.d("TGSDK", message);
        }
    }

    public static String getTgSocialSite() {
        return TGSDK.getSDKConfig("socialsite");
    }

    public static String getTgCounterSite() {
        return TGSDK.getSDKConfig("countersite");
    }

    public static String getTgPublicSite() {
        return TGSDK.getSDKConfig("publicsite");
    }

    /*
     * 按地区取公共站点：publicsite.<国家代码小写>
     */
    public static String getTgPublicSiteByLocation() {
        // Lower-casing with Locale.US keeps the key independent of the default locale's case
        // rules; a default of Japan reads tgsdk.publicsite.jp.
        return TGSDK.getSDKConfig("publicsite." + Locale.getDefault().getCountry().toLowerCase(Locale.US));
    }
}

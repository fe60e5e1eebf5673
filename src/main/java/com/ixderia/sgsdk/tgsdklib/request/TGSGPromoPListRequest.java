/*
 * Asks the public site's api.php with c=check and a=plist for a download URL and a version. It
 * stores them in fields that the getters return once the success callback has fired. It builds its
 * own parameter set without calling super, so deviceid is not sent. "version" here is the app's
 * configured version, and the SDK version goes in "sdkversion".
 */
package com.ixderia.sgsdk.tgsdklib.request;

import android.content.Context;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.TGSDKVersion;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TGSGPromoPListRequest extends TGHttpTaskRequest {
    /**
     * Null until a successful reply carries data.url.
     */
    private String url = null;
    private String version = null;

    public String getDownloadURL() {
        return url;
    }
    public String getVersion() {
        return version;
    }

    /**
     * Always returns null, so the success callback gets a null map. A JSON error is only printed
     * and does not set error, so the request still reports success.
     */
    protected @Override Map<String, String> parseResult(JSONObject obj) {
        try {
            if (obj.has("data")) {
                JSONObject data = obj.getJSONObject("data");
                if (data.has("url")) {
                    url = String.valueOf(data.get("url"));
                }
                if (data.has("version")) {
                    version = String.valueOf(data.get("version"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected @Override String baseURL()
    {
        // Falls back to the location-based public site; if both are null, execute reports a
        // failure.
        String url = TGSDKUtil.getTgPublicSite();
        if (url == null) {
            url = TGSDKUtil.getTgPublicSiteByLocation();
        }
        if (url == null) {
            return null;
        }
        url += "/api.php?";
        return url;
    }

    protected @Override void prepareParamters() {
        // Sent as "" when the SDK config has no "version" entry.
        String data = TGSDK.getSDKConfig("version");
        if (data == null) { data = ""; }

        parameters.put("c", "check");
        parameters.put("a", "plist");
        parameters.put("appid", TGSDK.getInstance().appID);
        parameters.put("publisherid", TGSDK.getInstance().publisherID);
        parameters.put("version", data);
        parameters.put("platform", "android");
        parameters.put("channelid", TGSDK.getInstance().channelID);
        parameters.put("sdkversion", TGSDKVersion.TGSDKVERSION);

        String tgid = TGSDK.getInstance().tgid;
        if (tgid == null) { tgid = ""; }
        parameters.put("tgid", tgid);

        // bundleid is the app's package name, or "" when TGSDK has no context.
        data = "";
        Context ctx = TGSDK.getInstance().getContext();
        if (ctx != null) {
            data = ctx.getPackageName();
        }
        parameters.put("bundleid", data);
    }
}

/*
 * Base for Reyun requests. getData builds the JSON body from the context map, the device and SDK
 * identifiers, and a 32-character app id. getURL joins the fixed host with each subclass's path.
 */
package com.ixderia.sgsdk.tgsdklib.reyun;

import com.ixderia.sgsdk.tgsdklib.TGSDK;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TGReyunRESTRequest implements ITGReyunRESTRequest {

    protected String _appid = null;

    /**
     * Shared context map. Subclass getContext calls add to it and no entry is ever removed, so
     * values stay between calls.
     */
    protected HashMap<String, String> _context = new HashMap<String, String>();

    @Override
    public String getURL() {
        return "http://log.reyun.com" + getLocation();
    }

    @Override
    public String getData() {
        return assembleRequest();
    }

    @Override
    public String getLocation() {
        return "/";
    }

    @Override
    public HashMap<String, String> getContext() {
        return _context;
    }

    @Override
    public boolean needRetry() {
        return true;
    }

    /**
     * Example: appID "12345" gives lack 27; taking away the 7-character prefix leaves 20 zeros, so
     * the result is the prefix, 20 zeros and 12345, which is 32 characters. A 30-character appID
     * has lack 2, so it drops the prefix and gets two zeros. Only padded results are cached.
     */
    protected String appid() {

        if (_appid != null) {
            return _appid;
        }

        String appid = TGSDK.getInstance().appID;

        if (appid.length() >= 32) {
            return appid.substring(0, 32);
        }

        String prefix = "ixderia";
        String postfix = appid;

        int lack = 32 - postfix.length();
        int l = prefix.length();
        if (lack >= l) {
            lack -= l;
        } else {
            prefix = "";
        }

        for (int i = 0; i < lack; ++i) {
            postfix = "0" + postfix;
        }

        _appid = (prefix + postfix).substring(0, 32);
        return _appid;
    }

    protected String assembleRequest() {

        try {
            JSONObject request = new JSONObject();

            JSONObject context = new JSONObject();

            // This runs on every getData call, so subclass fields are copied into the map at that
            // moment.
            HashMap<String, String> dict = getContext();

            if (dict != null && !dict.isEmpty()) {

                Set<String> keys = dict.keySet();

                for (String key : keys) {
                    String value = dict.get(key);

                    context.put(key, value);
                }
            }

            String udid = TGSDK.getInstance().udid;
            context.put("deviceid", udid);
            context.put("idfa", "unknow");
            context.put("idfv", "unknow");

            String channelId = TGSDK.getInstance().publisherID;
            context.put("channelid", channelId);

            request.put("context", context);

            String tgid = TGSDK.getInstance().tgid;
            // who is left out when there is no tgid.
            if (tgid != null) {
                request.put("who", tgid);
            }

            request.put("appid", appid());

            return request.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}

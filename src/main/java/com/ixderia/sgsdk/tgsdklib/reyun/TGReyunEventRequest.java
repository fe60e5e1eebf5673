/*
 * Custom event request. The constructor and setEvent copy arbitrary key/value pairs into the
 * context map, and assembleRequest adds the event name as a top-level "what" field beside the
 * standard body.
 */
package com.ixderia.sgsdk.tgsdklib.reyun;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TGReyunEventRequest extends TGReyunLoggedinRequest {

    public String what = null;

    public TGReyunEventRequest(String what, HashMap<String, String> pairs) {
        this.what = what;

        // Null or empty pairs are skipped. A pair whose key is serverid or level is overwritten
        // when the parent getContext runs.
        if (pairs != null && !pairs.isEmpty()) {
            Set<String> keys = pairs.keySet();

            for (String key : keys) {
                String value = pairs.get(key);

                _context.put(key, value);
            }
        }
    }

    @Override
    public String getLocation() {
        return "/receive/rest/event";
    }

    @Override
    protected String assembleRequest() {
        try {
            return new JSONObject(super.assembleRequest()).put("what", what).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null is returned if the parent's text cannot be parsed or "what" cannot be added.
        return null;
    }

    public void setEvent(String key, String value) {
        _context.put(key, value);
    }
}

/*
 * Base for account requests: adds the caller's tgid to the common parameters and turns the "user"
 * object of a successful reply into a flat string map. It sets error when the reply has no user
 * object with an "id", so execute reports that message as a failure.
 */
package com.ixderia.sgsdk.tgsdklib.request;

import com.ixderia.sgsdk.tgsdklib.TGSDK;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TGUserRequest extends TGHttpTaskRequest {
    /**
     * Example: {"user":{"id":5,"name":"a"}} gives {id="5", name="a"}; nested objects become their
     * JSON text through String.valueOf.
     */
    protected @Override Map<String, String> parseResult(JSONObject obj) {
        try {
            if(obj.has("user")) {
                JSONObject userobj = obj.getJSONObject("user");
                if(userobj.has("id")) {
                    Map<String, String> result = new HashMap<String, String>();
                    Iterator<String> it = userobj.keys();
                    while (it.hasNext()) {
                        String k = it.next();
                        String v = String.valueOf(userobj.get(k));
                        result.put(k, v);
                    }
                    return result;
                }
                else {
                    error = "注册未正确返回用户信息";
                }
            } else {
                error = "注册未正确返回用户信息";
            }
        } catch (JSONException e) {
            error = "注册未正确返回用户信息";
        }
        return null;
    }

    protected @Override void prepareParamters() {
        super.prepareParamters();

        // tgid is sent as "" when TGSDK has none.
        String data = TGSDK.getInstance().tgid;
        if (data == null) { data = ""; }
        parameters.put("tgid", data);
    }
}

/*
 * Binds a partner account by sending a partner register call (user/register with p_uid, p_parter
 * and type=parter), plus info=true and setserver=1. It records whether the server reports the user
 * as new. The user map and failure rules come from TGUserRequest.
 */
package com.ixderia.sgsdk.tgsdklib.request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TGPartnerBindTaskRequest extends TGUserRequest {
    public String puid;
    public String partner;
    /**
     * Becomes true only when the reply's user.is_new is 1; nothing resets it to false between
     * executions.
     */
    private boolean isnew = false;

    public void setPUid(String puid) {
        this.puid = puid;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public boolean isNew() {
        return isnew;
    }

    protected @Override void prepareParamters() {
        super.prepareParamters();
        parameters.put("c", "user");
        parameters.put("a", "register");
        parameters.put("p_uid", puid);
        parameters.put("p_parter", partner);
        parameters.put("type", "parter");
        parameters.put("info", "true");
        parameters.put("setserver", "1");
    }

    /**
     * Sets isnew first and then delegates, so a reply without user data still fails through the
     * parent's error.
     */
    protected @Override Map<String, String> parseResult(JSONObject obj) {
        try {
            if(obj.has("user")) {
                JSONObject userObj = obj.getJSONObject("user");
                if(userObj.has("is_new")) {
                    if(1 == userObj.getInt("is_new")) {
                        isnew = true;
                    }
                }
            }
        } catch (JSONException e) {
            isnew = false;
        }
        return super.parseResult(obj);
    }
}

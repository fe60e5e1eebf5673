/*
 * Register request for /receive/rest/register. getContext copies the non-null account type,
 * gender, age and serverid into the context map and returns it through the base class.
 */
package com.ixderia.sgsdk.tgsdklib.reyun;

import java.util.HashMap;

public class TGReyunRegisterRequest extends TGReyunRESTRequest {

    public String accounttype = "tg";
    public String gender      = "unknow";
    public String age         = "-1";
    public String serverid    = "unknow";

    @Override
    public String getLocation() {
        return "/receive/rest/register";
    }

    @Override
    public HashMap<String, String> getContext() {

        if (accounttype != null) {
            _context.put("accounttype", accounttype);
        }

        if (gender != null) {
            _context.put("gender", gender);
        }

        if (age != null) {
            _context.put("age", age);
        }

        if (serverid != null) {
            _context.put("serverid", serverid);
        }

        // Unlike logged-in requests, no level field is added here.
        return super.getContext();
    }
}

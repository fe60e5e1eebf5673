/*
 * Logged-in request for /receive/rest/loggedin. Its getContext adds the non-null serverid and
 * level to the shared context map, and the subclasses that extend it reuse that step.
 */
package com.ixderia.sgsdk.tgsdklib.reyun;

import java.util.HashMap;

public class TGReyunLoggedinRequest extends TGReyunRESTRequest {

    public String serverid = "unknow";
    public String level    = "-1";

    @Override
    public String getLocation() {
        return "/receive/rest/loggedin";
    }

    @Override
    public HashMap<String, String> getContext() {
        if (serverid != null) {
            _context.put("serverid", serverid);
        }

        if (level != null) {
            _context.put("level", level);
        }

        return super.getContext();
    }
}

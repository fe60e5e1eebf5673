/*
 * Quest request for /receive/rest/quest. getContext adds the non-null quest id, status and type to
 * the context map, followed by the logged-in fields from the parent.
 */
package com.ixderia.sgsdk.tgsdklib.reyun;

import java.util.HashMap;

public class TGReyunQuestRequest extends TGReyunLoggedinRequest {

    public String questid = "unknow";
    public String queststatus = "a";
    public String questtype = "unknow";

    @Override
    public String getLocation() {
        return "/receive/rest/quest";
    }

    @Override
    public HashMap<String, String> getContext() {
        if (questid != null) {
            _context.put("questid", questid);
        }

        if (queststatus != null) {
            _context.put("queststatus", queststatus);
        }

        if (questtype != null) {
            _context.put("questtype", questtype);
        }

        return super.getContext();
    }
}

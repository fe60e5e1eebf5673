/*
 * Economy request for the /receive/rest/economy path. getContext writes the non-null item fields
 * into the shared context map, and then the logged-in parent adds its own fields.
 */
package com.ixderia.sgsdk.tgsdklib.reyun;

import java.util.HashMap;

public class TGReyunEconomyRequest extends TGReyunLoggedinRequest {

    public String itemname = "unknow";
    public String itemamount = "0";
    public String itemtotalprice = "0";

    @Override
    public String getLocation() {
        return "/receive/rest/economy";
    }

    @Override
    public HashMap<String, String> getContext() {
        if (itemname != null) {
            _context.put("itemname", itemname);
        }

        if (itemamount != null) {
            _context.put("itemamount", itemamount);
        }

        if (itemtotalprice != null) {
            _context.put("itemtotalprice", itemtotalprice);
        }

        // The parent adds serverid and level and returns the same map.
        return super.getContext();
    }
}

package com.ixderia.sgsdk.tgsdklib.reyun;

import java.util.HashMap;

public class TGReyunStartupRequest extends TGReyunRESTRequest {

    /**
     * All of these fields default to null, so a request with none of them set carries only the
     * standard context.
     */
    public String tz         = null;
    public String devicetype = null;
    public String op         = null;
    public String network    = null;
    public String os         = null;
    public String resolution = null;

    @Override
    public String getLocation() {
        return "/receive/rest/startup";
    }

    @Override
    public HashMap<String, String> getContext() {
        if (tz != null) {
            _context.put("tz", tz);
        }

        if (devicetype != null) {
            _context.put("devicetype", devicetype);
        }

        if (op != null) {
            _context.put("op", op);
        }

        if (network != null) {
            _context.put("network", network);
        }

        if (os != null) {
            _context.put("os", os);
        }

        if (resolution != null) {
            _context.put("resolution", resolution);
        }

        // A field that was set once stays in the shared map even if it is later set back to null.
        return super.getContext();
    }
}

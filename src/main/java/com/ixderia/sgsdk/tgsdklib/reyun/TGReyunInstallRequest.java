/*
 * Install request: posts the standard body to /receive/rest/install with no extra context fields.
 */
package com.ixderia.sgsdk.tgsdklib.reyun;

public class TGReyunInstallRequest extends TGReyunRESTRequest {

    @Override
    public String getLocation() {
        return "/receive/rest/install";
    }
}

/*
 * Registers a partner account by adding c=user, a=register, p_uid, p_parter and type=parter to the
 * common parameters; TGUserRequest turns the reply's user object into the result map.
 */
package com.ixderia.sgsdk.tgsdklib.request;

public class TGPartnerRegisterTaskRequest extends TGUserRequest {
    public String puid;
    public String partner;

    public void setPUid(String puid) {
        this.puid = puid;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    protected @Override void prepareParamters() {
        super.prepareParamters();
        parameters.put("c", "user");
        parameters.put("a", "register");
        parameters.put("p_uid", puid);
        parameters.put("p_parter", partner);
        parameters.put("type", "parter");
    }
}

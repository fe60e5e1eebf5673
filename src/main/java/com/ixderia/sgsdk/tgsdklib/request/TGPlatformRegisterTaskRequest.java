/*
 * Registers a platform account with a user name and password, both sent in the GET query string
 * together with c=user and a=register; TGUserRequest turns the reply's user object into the result
 * map.
 */
package com.ixderia.sgsdk.tgsdklib.request;

public class TGPlatformRegisterTaskRequest extends TGUserRequest {
    public String userName;
    public String userPassword;

    public void setUserName(String username) {
        this.userName = username;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    protected @Override void prepareParamters() {
        super.prepareParamters();
        parameters.put("c", "user");
        parameters.put("a", "register");
        parameters.put("username", userName);
        parameters.put("password", userPassword);
    }
}

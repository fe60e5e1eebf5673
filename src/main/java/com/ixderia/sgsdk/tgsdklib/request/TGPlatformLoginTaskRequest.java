/*
 * Logs in with a platform user name and password, both sent in the GET query string together with
 * c=user and a=login; TGUserRequest turns the reply's user object into the result map.
 */
package com.ixderia.sgsdk.tgsdklib.request;

public class TGPlatformLoginTaskRequest extends TGUserRequest {
    public String userName;
    public String userPassword;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    protected @Override void prepareParamters() {
        super.prepareParamters();
        parameters.put("c", "user");
        parameters.put("a", "login");
        parameters.put("username", userName);
        parameters.put("password", userPassword);
    }
}

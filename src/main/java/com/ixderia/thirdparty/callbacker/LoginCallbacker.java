/*
 * Receives a partner name and its login JSON; both are empty strings when nothing was stored.
 */
package com.ixderia.thirdparty.callbacker;

public interface LoginCallbacker {
    public void onCompleted(String parter, String loginJson);
}

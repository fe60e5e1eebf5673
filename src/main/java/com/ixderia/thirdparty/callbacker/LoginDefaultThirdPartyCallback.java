/*
 * ThirdPartyCallback bound to one partner name. A successful result is stored in CallbackHelper
 * under that name for later delivery by handleLoginCallback. An error stores nothing, so a later
 * handleLoginCallback sees no entry for this partner.
 */
package com.ixderia.thirdparty.callbacker;

import com.ixderia.thirdparty.ThirdPartyCallback;

class LoginDefaultThirdPartyCallback implements ThirdPartyCallback {
    private String parter = null;

    public LoginDefaultThirdPartyCallback(String parter) {
        this.parter = parter;
    }

    @Override
    public void onCompleted(String value) {
        CallbackHelper.getInstance().pushLoginCallbackResult(parter, value);
    }

    @Override
    public void onError(int code, String errorMessage) {

    }
}

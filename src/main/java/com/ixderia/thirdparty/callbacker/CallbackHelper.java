/*
 * Lazily created singleton that buffers login results by partner name until handleLoginCallback
 * delivers one. A callback from getDefaultLoginCallback stores its result here.
 * handleLoginCallback then passes one stored entry to a LoginCallbacker and clears the map. When
 * nothing is stored, it passes two empty strings instead.
 */
package com.ixderia.thirdparty.callbacker;

import com.ixderia.thirdparty.ThirdPartyCallback;

import java.util.HashMap;
import java.util.Set;

public class CallbackHelper {
    private static CallbackHelper _instance = null;

    private HashMap<String, String> loginCallbackMap = null;

    protected CallbackHelper() {}

    public static CallbackHelper getInstance() {
        if(null == _instance) _instance = new CallbackHelper();
        return _instance;
    }

    public void pushLoginCallbackResult(String parter, String callbackStr) {
        if(null == loginCallbackMap) {
            loginCallbackMap = new HashMap<String, String>();
        }
        // A second result for the same partner replaces the first.
        loginCallbackMap.put(parter, callbackStr);
    }

    public ThirdPartyCallback getDefaultLoginCallback(String parter) {
        return new LoginDefaultThirdPartyCallback(parter);
    }

    public void handleLoginCallback(LoginCallbacker callbacker) {
        if(null == loginCallbackMap) {
            // Passes empty strings when nothing has been stored yet.
            callbacker.onCompleted("", "");
        } else {
            Set<String> keys = loginCallbackMap.keySet();
            if(keys.isEmpty()) {
                callbacker.onCompleted("", "");
            } else {
                // 取第一条进行回调
                String parter = keys.iterator().next();
                String resultStr = loginCallbackMap.get(parter);
                callbacker.onCompleted(parter, resultStr);
                // Clearing after delivery means a stored result is handed out at most once.
                loginCallbackMap.clear();
            }
        }
    }
}

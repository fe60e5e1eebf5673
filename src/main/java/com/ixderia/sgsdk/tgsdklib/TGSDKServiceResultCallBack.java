package com.ixderia.sgsdk.tgsdklib;

import java.util.Map;

/**
 * Result of a TGSDK service call. tag is the caller's own object, handed back unchanged.
 */
public interface TGSDKServiceResultCallBack {
    public void onSuccess(Object tag, Map<String, String> result);
    public void onFailure(Object tag, String error);
}

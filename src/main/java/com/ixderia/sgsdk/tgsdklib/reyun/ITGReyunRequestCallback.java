/*
 * Receives the outcome of one request task: either the parsed JSON reply, or an error code, a
 * message and a retry flag.
 */
package com.ixderia.sgsdk.tgsdklib.reyun;

import org.json.JSONObject;

interface ITGReyunRequestCallback {
    public void onSuccess(TGReyunAsyncTask request, JSONObject response);
    public void onFailed(TGReyunAsyncTask request, int errorCode, String errorMsg, boolean needRetry);
}

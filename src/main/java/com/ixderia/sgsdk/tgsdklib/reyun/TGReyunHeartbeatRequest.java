/*
 * Heartbeat request posted to /receive/rest/heartbeat with the logged-in fields; it is never kept
 * for retry after a failure.
 */
package com.ixderia.sgsdk.tgsdklib.reyun;

public class TGReyunHeartbeatRequest extends TGReyunLoggedinRequest {

    @Override
    public String getLocation() {
        return "/receive/rest/heartbeat";
    }

    @Override
    public boolean needRetry() {
        // 心跳包丢了不用重发
        return false;
    }
}

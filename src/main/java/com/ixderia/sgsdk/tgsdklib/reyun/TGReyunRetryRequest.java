/*
 * Replays a saved request. Its URL and body are the exact stored strings, it always asks for
 * retry, and it has no context map.
 */
package com.ixderia.sgsdk.tgsdklib.reyun;

import java.util.HashMap;

class TGReyunRetryRequest implements ITGReyunRESTRequest {

    private String _url = null;
    private String _data = null;

    public TGReyunRetryRequest(String url, String data) {
        _url = url;
        _data = data;
    }

    @Override
    public boolean needRetry() {
        return true;
    }

    @Override
    public String getURL() {
        return _url;
    }

    @Override
    public String getData() {
        return _data;
    }

    @Override
    public String getLocation() {
        // The path is the stored URL with the Reyun host removed.
        return _url.replaceAll("http://log.reyun.com", "");
    }

    @Override
    public HashMap<String, String> getContext() {
        return null;
    }
}

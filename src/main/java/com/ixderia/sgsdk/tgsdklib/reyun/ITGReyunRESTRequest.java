package com.ixderia.sgsdk.tgsdklib.reyun;

import java.util.HashMap;

public interface ITGReyunRESTRequest {
    // 是否在请求失败后重试
    public boolean needRetry();
    // url
    public String getURL();
    // http body data
    public String getData();
    // url location at rest
    public String getLocation();
    // context fields of the request body
    public HashMap<String, String> getContext();
}

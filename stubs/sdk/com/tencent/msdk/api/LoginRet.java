/*
 * Stand-in for Tencent MSDK, which no registry serves: only what this project calls.
 */
package com.tencent.msdk.api;

import java.util.ArrayList;
import java.util.List;

public class LoginRet {
    public int flag;
    public int platform;
    public String open_id;
    public String pf;
    public String pf_key;
    public List<TokenRet> token = new ArrayList<TokenRet>();
}

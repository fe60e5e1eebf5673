/*
 * Stand-in for Tencent MSDK, which no registry serves: only what this project calls.
 */
package com.tencent.msdk.api;

public class ShareRet {
    public int flag;
    public String extInfo;
}

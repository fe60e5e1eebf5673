/*
 * Stand-in for Tencent MSDK, which no registry serves: only what this project calls.
 */
package com.tencent.msdk.api;

public class WakeupRet {
    public int flag;
    public int platform;
}

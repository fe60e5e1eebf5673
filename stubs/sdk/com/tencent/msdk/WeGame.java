/*
 * Stand-in for Tencent MSDK, which no registry serves: only what this project calls.
 */
package com.tencent.msdk;

public class WeGame {
    public static final int QQPLATID = 1;
    public static final int WXPLATID = 2;
    public static final int QQHALL = 3;
}

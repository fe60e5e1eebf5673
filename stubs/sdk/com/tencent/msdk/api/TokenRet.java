/*
 * Stand-in for Tencent MSDK, which no registry serves: only what this project calls.
 */
package com.tencent.msdk.api;

public class TokenRet {
    public int type;
    public String value;

    public TokenRet(int type, String value) {
        this.type = type;
        this.value = value;
    }
}

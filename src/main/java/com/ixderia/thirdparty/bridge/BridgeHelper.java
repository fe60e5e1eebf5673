/*
 * Declares two native methods that call into Lua, one by a numeric callback and one by function
 * name.
 */
package com.ixderia.thirdparty.bridge;

public class BridgeHelper {
    public static native int luaCallback(int callback, int errorcode, String parameter, String ... exParameter);
    public static native int callLuaFunc(String funcName);
}

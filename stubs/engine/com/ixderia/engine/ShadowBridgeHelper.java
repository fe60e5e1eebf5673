/*
 * Stand-in for the Lua engine, the host that loads this bridge: the Lua side of BridgeHelper's native
 * methods. It keeps each call in order, prints it as one line and returns 0.
 */
package com.ixderia.engine;

import com.ixderia.thirdparty.bridge.BridgeHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

@Implements(BridgeHelper.class)
public class ShadowBridgeHelper {
    /** A callback (id, code, message, extra values), or a Lua function called by name. */
    public static final class LuaCall {
        public final int callback;
        public final int code;
        public final String message;
        public final List<String> values;
        public final String function;

        LuaCall(int callback, int code, String message, List<String> values, String function) {
            this.callback = callback;
            this.code = code;
            this.message = message;
            this.values = values;
            this.function = function;
        }

        @Override
        public String toString() {
            return function != null ? "lua function " + function
                    : "lua callback " + callback + " code " + code + " message \"" + message + "\" values " + values;
        }
    }

    private static final List<LuaCall> calls = new ArrayList<LuaCall>();

    @Implementation
    public static int luaCallback(int callback, int errorcode, String parameter, String[] exParameter) {
        return keep(new LuaCall(callback, errorcode, parameter, Arrays.asList(exParameter), null));
    }

    @Implementation
    public static int callLuaFunc(String funcName) {
        return keep(new LuaCall(0, 0, null, null, funcName));
    }

    private static int keep(LuaCall call) {
        System.out.println(call);
        synchronized (calls) {
            calls.add(call);
        }
        return 0;
    }

    public static List<LuaCall> calls() {
        synchronized (calls) {
            return new ArrayList<LuaCall>(calls);
        }
    }

    public static void clear() {
        synchronized (calls) {
            calls.clear();
        }
    }

    /** Idles the main looper until done holds, for up to ten seconds; false if it never did. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Waits for the callback with this id; null if none came. */
    public static LuaCall waitFor(int callback) throws InterruptedException {
        LuaCall[] found = {null};
        idleUntil(() -> {
            for (LuaCall call : calls()) {
                if (call.function == null && call.callback == callback) {
                    found[0] = call;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}

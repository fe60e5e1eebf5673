/*
 * Contract for helpers that CallHelper loads by name, each mapping one string parameter to a
 * string result.
 */
package com.ixderia.thirdparty.call;

public interface ICallHelper {
    public String callAndReturnString(String param);
}

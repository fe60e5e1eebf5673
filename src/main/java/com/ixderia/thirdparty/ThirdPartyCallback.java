/*
 * Receives a third-party operation's outcome: a result string, or a numeric code and message.
 */
package com.ixderia.thirdparty;

public interface ThirdPartyCallback {
	abstract public void onCompleted(String result);
	abstract public void onError(int code, String errorMessage);
}

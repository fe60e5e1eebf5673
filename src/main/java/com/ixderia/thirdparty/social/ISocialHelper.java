/*
 * Contract for social helpers that SocialHelper loads by class name; each method gets the
 * activity, a JSON string and a Lua callback id.
 */
package com.ixderia.thirdparty.social;

import android.app.Activity;

public interface ISocialHelper {
	void login(final Activity activity, final String jsonStr, int callback);
	
	void logout(final Activity activity, final String jsonStr, int callback);
	
	void share(final Activity activity, final String jsonStr, int callback);
}

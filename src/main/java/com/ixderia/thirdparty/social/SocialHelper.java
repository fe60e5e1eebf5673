/*
 * Sends login, logout and share requests to an ISocialHelper implementation chosen at run time
 * from the platform name. Each call builds a class name, loads and instantiates a new helper, and
 * passes it the activity from the SGThirdPartyHelper singleton. Helper instances are never reused,
 * so they keep no state between calls. If the class cannot be loaded, instantiated or accessed,
 * the Lua callback gets code 1, the exception message, the platform and an empty string.
 */
package com.ixderia.thirdparty.social;

import android.app.Activity;
import android.util.Log;

import com.ixderia.thirdparty.SGThirdPartyHelper;
import com.ixderia.thirdparty.bridge.BridgeHelper;

public class SocialHelper {
	
	public static void login(final String platform, final String jsonStr, int callback) {
		// The platform must be non-null and non-empty, since charAt(0) and substring(1) are
		// applied to it.
		String pl = platform.toLowerCase();
		
		// Only the first character is uppercased: "TENCENT_MIDAS" becomes "tencent_midas" and then
		// "Tencent_midas", which loads Tencent_midasSocialHelper in this package.
		String classPrefix = Character.toUpperCase(pl.charAt(0)) + pl.substring(1);
		String className = SocialHelper.class.getPackage().getName() + "." + classPrefix + "SocialHelper";
		Log.d("SocialHelper", "load "+className);
		
		try {
			ClassLoader classLoader = SocialHelper.class.getClassLoader( );
		    Class<?> aClass = classLoader.loadClass(className);
			// newInstance needs a public no-argument constructor on the loaded class.
			final ISocialHelper helper = (ISocialHelper) aClass.newInstance();
			final Activity activity = SGThirdPartyHelper.getInstance().getActivity();
			helper.login(activity, jsonStr, callback);
		} catch(final InstantiationException e) {
			e.printStackTrace();
			BridgeHelper.luaCallback(callback, 1, e.getMessage(), platform, "");
		} catch(final IllegalAccessException e) {
			e.printStackTrace();
			BridgeHelper.luaCallback(callback, 1, e.getMessage(), platform, "");
		} catch(final ClassNotFoundException e) {
			e.printStackTrace();
			BridgeHelper.luaCallback(callback, 1, e.getMessage(), platform, "");
		}
	}
	
	/**
	 * Resolves the helper class in the same way as login, then calls its logout.
	 */
	public static void logout(final String platform, final String jsonStr, int callback) {
		String pl = platform.toLowerCase();
		
		String classPrefix = Character.toUpperCase(pl.charAt(0)) + pl.substring(1);
		String className = SocialHelper.class.getPackage().getName() + "." + classPrefix + "SocialHelper";
		Log.d("SocialHelper", "load "+className);
		
		try {
			ClassLoader classLoader = SocialHelper.class.getClassLoader( );
		    Class<?> aClass = classLoader.loadClass(className);
			final ISocialHelper helper = (ISocialHelper) aClass.newInstance();
			final Activity activity = SGThirdPartyHelper.getInstance().getActivity();
			helper.logout(activity, jsonStr, callback);
		} catch(final InstantiationException e) {
			e.printStackTrace();
			BridgeHelper.luaCallback(callback, 1, e.getMessage(), platform, "");
		} catch(final IllegalAccessException e) {
			e.printStackTrace();
			BridgeHelper.luaCallback(callback, 1, e.getMessage(), platform, "");
		} catch(final ClassNotFoundException e) {
			e.printStackTrace();
			BridgeHelper.luaCallback(callback, 1, e.getMessage(), platform, "");
		}
	}
	
	/**
	 * Resolves the helper class in the same way as login, then calls its share.
	 */
	public static void share(final String platform, final String jsonStr, int callback) {
		String pl = platform.toLowerCase();
		
		String classPrefix = Character.toUpperCase(pl.charAt(0)) + pl.substring(1);
		String className = SocialHelper.class.getPackage().getName() + "." + classPrefix + "SocialHelper";
		Log.d("SocialHelper", "load "+className);
		
		try {
			ClassLoader classLoader = SocialHelper.class.getClassLoader( );
		    Class<?> aClass = classLoader.loadClass(className);
			final ISocialHelper helper = (ISocialHelper) aClass.newInstance();
			final Activity activity = SGThirdPartyHelper.getInstance().getActivity();
			helper.share(activity, jsonStr, callback);
		} catch(final InstantiationException e) {
			e.printStackTrace();
			BridgeHelper.luaCallback(callback, 1, e.getMessage(), platform, "");
		} catch(final IllegalAccessException e) {
			e.printStackTrace();
			BridgeHelper.luaCallback(callback, 1, e.getMessage(), platform, "");
		} catch(final ClassNotFoundException e) {
			e.printStackTrace();
			BridgeHelper.luaCallback(callback, 1, e.getMessage(), platform, "");
		}
	}
}

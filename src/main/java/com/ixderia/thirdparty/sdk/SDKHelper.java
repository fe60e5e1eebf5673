package com.ixderia.thirdparty.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixderia.thirdparty.SGThirdPartyHelper;
import com.ixderia.thirdparty.application.IApplication;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SDKHelper implements ISDKHelper {
	/**
	 * Created on the first initSDK call. The inner key is the platform string exactly as passed,
	 * so "wechat" and "WECHAT" are separate entries even though both load the same class.
	 */
	private static HashMap<Activity, HashMap<String, ISDKHelper>> sdkMap = null;
	/**
	 * Created on the first sdkOnCreate call, and holds only adapters whose class loaded and whose
	 * onCreate returned.
	 */
	private static HashMap<String, IApplication> appMap = null;

	/**
	 * Runs at most once per platform string while the cached adapter exists. A class that cannot
	 * be found or instantiated is only logged and not cached, so a later call tries again. An
	 * empty platform string makes charAt(0) throw StringIndexOutOfBoundsException, which is not
	 * caught here.
	 */
	public static void sdkOnCreate(String platform, Application application) {
		if(appMap == null) {
			appMap = new HashMap<String, IApplication>();
		}
		IApplication app = appMap.get(platform);
		if(app == null) {
			Log.d("SDKHelper", "sdkOnCreate(" + platform + ")");
			// Only the first letter is upper-cased, e.g. "WECHAT" -> "Wechat" ->
			// com.ixderia.thirdparty.sdk.WechatSDKApplication.
			String pl = platform.toLowerCase();
			String classPrefix = Character.toUpperCase(pl.charAt(0)) + pl.substring(1);
			String className = SDKHelper.class.getPackage().getName() + "." + classPrefix + "SDKApplication";
			Log.d("SDKHelper", "load " + className);
			try {
				ClassLoader classLoader = SDKHelper.class.getClassLoader();
				// newInstance needs an accessible no-argument constructor; without one the catches
				// below log the failure and nothing is stored.
				app = (IApplication)classLoader.loadClass(className).newInstance();
				app.onCreate(application);
				// The adapter is cached only after onCreate returns, so one whose onCreate throws
				// is never stored.
				appMap.put(platform, app);
			} catch(InstantiationException e) {
				Log.w("SDKHelper", "You do not implement " + className);
			} catch(IllegalAccessException e) {
				Log.w("SDKHelper", "You do not implement " + className);
			} catch(ClassNotFoundException e) {
				Log.w("SDKHelper", "You do not implement " + className);
			}
		}
	}

	/**
	 * The list is split on commas without trimming, so "qq, wechat" yields " wechat", whose first
	 * character is a space; the class name then contains " wechat", is not found and is only
	 * logged. If the manifest has no meta-data, the NullPointerException from meta.getString is
	 * caught and printed.
	 */
	public static void allSDKOnCreate(Application application) {
		try {
			ApplicationInfo ai = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = ai.metaData;
			try {
				String sdklist = meta.getString("android.app.sdklist");
				if(sdklist != null) {
					for(String platform : sdklist.split(",")) {
						sdkOnCreate(platform, application);
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The per-activity map is created before the class loads, so an activity can end up with an
	 * empty map when every adapter fails. A platform already stored for this activity returns at
	 * once, so init runs once per activity and platform.
	 */
	public static void initSDK(Activity activity, String platform) {
		if(sdkMap == null) {
			sdkMap = new HashMap<Activity, HashMap<String, ISDKHelper>>();
		}
		ISDKHelper helper;
		HashMap<String, ISDKHelper> helperMap = sdkMap.get(activity);
		if(helperMap != null) {
			helper = helperMap.get(platform);
			if(helper != null) {
				return;
			}
		}
		if(helperMap == null) {
			helperMap = new HashMap<String, ISDKHelper>();
			sdkMap.put(activity, helperMap);
		}
		Log.d("SDKHelper", "initSDK(" + platform + ")");
		String pl = platform.toLowerCase();
		String classPrefix = Character.toUpperCase(pl.charAt(0)) + pl.substring(1);
		String className = SDKHelper.class.getPackage().getName() + "." + classPrefix + "SDKHelper";
		Log.d("SDKHelper", "load " + className);
		try {
			ClassLoader classLoader = SDKHelper.class.getClassLoader();
			helper = (ISDKHelper)classLoader.loadClass(className).newInstance();
			// init runs before the adapter is stored, so an adapter whose init throws is not kept.
			helper.init(activity);
			helperMap.put(platform, helper);
		} catch(InstantiationException e) {
			Log.w("SDKHelper", "You do not implement " + className);
		} catch(IllegalAccessException e) {
			Log.w("SDKHelper", "You do not implement " + className);
		} catch(ClassNotFoundException e) {
			Log.w("SDKHelper", "You do not implement " + className);
		}
	}

	/**
	 * The activity is recorded before the manifest is read, so the helpers that use
	 * SGThirdPartyHelper's activity point at this activity even when the list is missing.
	 */
	public static void initAllSDK(Activity activity) {
		SGThirdPartyHelper.getInstance().setActivity(activity);
		try {
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = ai.metaData;
			try {
				String sdklist = meta.getString("android.app.sdklist");
				if(sdklist != null) {
					for(String platform : sdklist.split(",")) {
						initSDK(activity, platform);
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares the manifest list without regard to case, e.g. "WeChat" matches "wechat". This
	 * reports only that the platform is listed, not whether its adapter loaded.
	 */
	public static boolean hasSDK(String platform) {
		try {
			Activity activity = SGThirdPartyHelper.getInstance().getActivity();
			PackageManager mgr = activity.getPackageManager();
			if(mgr != null){
				ApplicationInfo ai = mgr.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
				if(ai != null){
					Bundle meta = ai.metaData;
					try {
						String sdklist = meta.getString("android.app.sdklist");
						if(sdklist != null) {
							for(String sdk : sdklist.split(",")) {
								if(sdk.equalsIgnoreCase(platform)) {
									return true;
								}
							}
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns null when nothing is registered. The lookup is case-sensitive against the string
	 * used in initSDK.
	 */
	public static ISDKHelper getSDK(Activity activity, String platform) {
		ISDKHelper helper = null;
		if(sdkMap != null) {
			HashMap<String, ISDKHelper> helperMap = sdkMap.get(activity);
			if(helperMap != null) {
				helper = helperMap.get(platform);
			}
		}
		return helper;
	}

	public static ISDKHelper getSDK(String platform) {
		Activity activity = SGThirdPartyHelper.getInstance().getActivity();
		return getSDK(activity, platform);
	}

	/**
	 * Returns the raw manifest string, or "" when the entry is absent or cannot be read.
	 */
	public static String sdkList() {
		try {
			Activity activity = SGThirdPartyHelper.getInstance().getActivity();
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = ai.metaData;
			try {
				String sdklist = meta.getString("android.app.sdklist");
				return sdklist == null ? "" : sdklist;
			}catch(Exception e) {
				e.printStackTrace();
			}
		}catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns "" when the telephony service is unavailable or returns no subscriber id.
	 */
	public static String getIMSIFromSIMCard() {
		TelephonyManager telMgr = (TelephonyManager)SGThirdPartyHelper.getInstance().getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		String IMSI = telMgr == null ? "" : telMgr.getSubscriberId();
		if(IMSI == null) return "";
		return IMSI;
	}

	/**
	 * Follows the same empty-string rule as getIMSIFromSIMCard, using the device id instead.
	 */
	public static String getIMEI() {
		TelephonyManager telMgr = (TelephonyManager)SGThirdPartyHelper.getInstance().getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = telMgr == null ? "" : telMgr.getDeviceId();
		if(IMEI == null) return "";
		return IMEI;
	}

	/**
	 * Uses the Wi-Fi MAC in whatever format WifiInfo gives it. Only when that is null or empty
	 * does it fall back to eth0, formatted as uppercase hex with no separators: bytes 0x0A,0x1B
	 * give "0A1B".
	 */
	public static String getMAC() {
		WifiManager wifiMng = (WifiManager)SGThirdPartyHelper.getInstance().getActivity().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfor = wifiMng.getConnectionInfo();
		String mac = wifiInfor.getMacAddress();
		if(mac == null || mac.length() <= 0) {
			try {
				NetworkInterface NIC = NetworkInterface.getByName("eth0");
				if(NIC == null) return "";
				byte[] b = NIC.getHardwareAddress();
				if(b == null || b.length <= 0) return "";
				String str;
				StringBuffer buffer = new StringBuffer();
				for(int i=0; i<b.length; i++) {
					// Masking stops sign extension: byte -1 becomes 255, giving "ff" rather than
					// "ffffffff".
					str = Integer.toHexString(b[i] & 0xFF);
					// Pads single digits, so 0x0A gives "0a" rather than "a", which keeps every
					// byte two characters wide.
					if(str.length() == 1) {
						str = "0" + str;
					}
					buffer.append(str);
				}
				mac = buffer.toString().toUpperCase();
			} catch ( SocketException e ) {
				e.printStackTrace();
			}
		}
		// When the eth0 lookup throws, mac keeps its earlier null or empty value, so the result is
		// "".
		return mac == null ? "" : mac;
	}

	/**
	 * This class's own ISDKHelper methods are empty; the work is done by the loaded adapters.
	 */
	@Override
	public void init(Activity activity) {
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
	}

	/**
	 * Overloads the Application version. It forwards to every adapter stored for this activity in
	 * HashMap order, which is unspecified, so no adapter may rely on running before another.
	 */
	public static void allSDKOnCreate(Activity activity, Bundle savedInstanceState) {
		if(sdkMap != null) {
			HashMap<String, ISDKHelper> helperMap = sdkMap.get(activity);
			if(helperMap != null) {
				Iterator<Map.Entry<String, ISDKHelper>> iter = helperMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, ISDKHelper> entry = iter.next();
					ISDKHelper helper = entry.getValue();
					helper.onCreate(activity, savedInstanceState);
				}
			}
		}
	}

	public static void allSDKOnResume(Activity activity) {
		if(sdkMap != null) {
			HashMap<String, ISDKHelper> helperMap = sdkMap.get(activity);
			if(helperMap != null) {
				Iterator<Map.Entry<String, ISDKHelper>> iter = helperMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, ISDKHelper> entry = iter.next();
					ISDKHelper helper = entry.getValue();
					helper.onResume(activity);
				}
			}
		}
	}

	/**
	 * Reaches only an adapter already registered by initSDK for this exact activity and platform
	 * string; otherwise it does nothing.
	 */
	public static void sdkOnResume(Activity activity, String platform) {
		if(sdkMap != null) {
			HashMap<String, ISDKHelper> helperMap = sdkMap.get(activity);
			if(helperMap != null) {
				ISDKHelper helper = helperMap.get(platform);
				if(helper != null) {
					helper.onResume(activity);
					return;
				}
			}
		}
	}

	@Override
	public void onResume(Activity activity) {
	}

	/**
	 * Follows the same unspecified order as the other all-adapter dispatchers.
	 */
	public static void allSDKOnPause(Activity activity) {
		if(sdkMap != null) {
			HashMap<String, ISDKHelper> helperMap = sdkMap.get(activity);
			if(helperMap != null) {
				Iterator<Map.Entry<String, ISDKHelper>> iter = helperMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, ISDKHelper> entry = iter.next();
					ISDKHelper helper = entry.getValue();
					helper.onPause(activity);
				}
			}
		}
	}

	public static void sdkOnPause(Activity activity, String platform) {
		if(sdkMap != null) {
			HashMap<String, ISDKHelper> helperMap = sdkMap.get(activity);
			if(helperMap != null) {
				ISDKHelper helper = helperMap.get(platform);
				if(helper != null) {
					helper.onPause(activity);
					return;
				}
			}
		}
	}

	@Override
	public void onPause(Activity activity) {
	}

	public static void allSDKOnStop(Activity activity) {
		if(sdkMap != null) {
			HashMap<String, ISDKHelper> helperMap = sdkMap.get(activity);
			if(helperMap != null) {
				Iterator<Map.Entry<String, ISDKHelper>> iter = helperMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, ISDKHelper> entry = iter.next();
					ISDKHelper helper = entry.getValue();
					helper.onStop(activity);
				}
			}
		}
	}

	public static void sdkOnStop(Activity activity, String platform) {
		if(sdkMap != null) {
			HashMap<String, ISDKHelper> helperMap = sdkMap.get(activity);
			if(helperMap != null) {
				ISDKHelper helper = helperMap.get(platform);
				if(helper != null) {
					helper.onStop(activity);
					return;
				}
			}
		}
	}

	@Override
	public void onStop(Activity activity) {
	}

	/**
	 * After every adapter gets onDestroy, the activity's entry is removed so the static map no
	 * longer references the activity; a later initAllSDK for it loads fresh adapters.
	 */
	public static void allSDKOnDestroy(Activity activity) {
		if(sdkMap != null) {
			HashMap<String, ISDKHelper> helperMap = sdkMap.get(activity);
			if(helperMap != null) {
				Iterator<Map.Entry<String, ISDKHelper>> iter = helperMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, ISDKHelper> entry = iter.next();
					ISDKHelper helper = entry.getValue();
					helper.onDestroy(activity);
				}
				sdkMap.remove(activity);
			}
		}
	}

	/**
	 * Removes the platform entry even when no adapter was stored. It leaves the activity's map in
	 * place even when that map becomes empty.
	 */
	public static void sdkOnDestroy(Activity activity, String platform) {
		if(sdkMap != null) {
			HashMap<String, ISDKHelper> helperMap = sdkMap.get(activity);
			if(helperMap != null) {
				ISDKHelper helper = helperMap.get(platform);
				if(helper != null) {
					helper.onDestroy(activity);
				}
				helperMap.remove(platform);
			}
		}
	}

	@Override
	public void onDestroy(Activity activity) {
	}

	/**
	 * Every adapter writes into the same outState bundle, so their keys must not collide.
	 */
	public static void allSDKOnSaveInstanceState(Activity activity, Bundle outState) {
		if(sdkMap != null) {
			HashMap<String, ISDKHelper> helperMap = sdkMap.get(activity);
			if(helperMap != null) {
				Iterator<Map.Entry<String, ISDKHelper>> iter = helperMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, ISDKHelper> entry = iter.next();
					ISDKHelper helper = entry.getValue();
					helper.onSaveInstanceState(activity, outState);
				}
			}
		}
	}

	public static void sdkOnSaveInstanceState(Activity activity, String platform, Bundle outState) {
		if(sdkMap != null) {
			HashMap<String, ISDKHelper> helperMap = sdkMap.get(activity);
			if(helperMap != null) {
				ISDKHelper helper = helperMap.get(platform);
				if(helper != null) {
					helper.onSaveInstanceState(activity, outState);
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Activity activity, Bundle outState) {
	}

	/**
	 * Passes the same Intent instance to every adapter in turn.
	 */
	public static void allSDKOnNewIntent(Activity activity, Intent intent) {
		if(sdkMap != null) {
			HashMap<String, ISDKHelper> helperMap = sdkMap.get(activity);
			if(helperMap != null) {
				Iterator<Map.Entry<String, ISDKHelper>> iter = helperMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, ISDKHelper> entry = iter.next();
					ISDKHelper helper = entry.getValue();
					helper.onNewIntent(activity, intent);
				}
			}
		}
	}

	public static void sdkOnNewIntent(Activity activity, String platform, Intent intent) {
		if(sdkMap != null) {
			HashMap<String, ISDKHelper> helperMap = sdkMap.get(activity);
			if(helperMap != null) {
				ISDKHelper helper = helperMap.get(platform);
				if(helper != null) {
					helper.onNewIntent(activity, intent);
				}
			}
		}
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
	}

	/**
	 * Every adapter sees every result regardless of requestCode, so each must ignore codes it did
	 * not issue.
	 */
	public static void allSDKOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if(sdkMap != null) {
			HashMap<String, ISDKHelper> helperMap = sdkMap.get(activity);
			if(helperMap != null) {
				Iterator<Map.Entry<String, ISDKHelper>> iter = helperMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, ISDKHelper> entry = iter.next();
					ISDKHelper helper = entry.getValue();
					helper.onActivityResult(activity, requestCode, resultCode, data);
				}
			}
		}
	}

	public static void sdkOnActivityResult(Activity activity, String platform, int requestCode, int resultCode, Intent data) {
		if(sdkMap != null) {
			HashMap<String, ISDKHelper> helperMap = sdkMap.get(activity);
			if(helperMap != null) {
				ISDKHelper helper = helperMap.get(platform);
				if(helper != null) {
					helper.onActivityResult(activity, requestCode, resultCode, data);
				}
			}
		}
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onStart(Activity activity) {
	}

	/**
	 * Dispatches onStart in the same manner as allSDKOnResume; the adapters must already be
	 * registered by initSDK.
	 */
	public static void allSDKOnStart(Activity activity) {
		if(sdkMap != null) {
			HashMap<String, ISDKHelper> helperMap = sdkMap.get(activity);
			if(helperMap != null) {
				Iterator<Map.Entry<String, ISDKHelper>> iter = helperMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, ISDKHelper> entry = iter.next();
					ISDKHelper helper = entry.getValue();
					helper.onStart(activity);
				}
			}
		}
	}

	public static void sdkOnStart(Activity activity, String platform) {
		if(sdkMap != null) {
			HashMap<String, ISDKHelper> helperMap = sdkMap.get(activity);
			if(helperMap != null) {
				ISDKHelper helper = helperMap.get(platform);
				if(helper != null) {
					helper.onStart(activity);
				}
			}
		}
	}

}

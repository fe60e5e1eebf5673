/*
 * Lazily creates one shared helper that holds the current Activity, and uses it to open private
 * SharedPreferences named after that activity's class.
 */
package com.ixderia.thirdparty;

import android.app.Activity;
import android.content.SharedPreferences;

public class SGThirdPartyHelper {
	protected static SGThirdPartyHelper _localInstance = null;
	protected Activity _activity;
	
	public static SGThirdPartyHelper getInstance() {
		if(null == _localInstance) _localInstance = new SGThirdPartyHelper();
		return _localInstance;
	} 
	
	protected SGThirdPartyHelper() {
		
	}
	
	public Activity getActivity() {
		return _activity;
	}
	
	public void setActivity(Activity activity) {
		_activity = activity;
	}
	
	public SharedPreferences getSharedPreferences(String name) {
		SharedPreferences ret = null;
		// Returns null until setActivity has supplied an activity.
		if(null == _activity) return ret;
		String pname = _activity.getClass().getSimpleName();
		// With activity class MainActivity and name "login", the file is "MainActivity_login"; a
		// null or empty name gives just "MainActivity".
		if(null != name && name.length() > 0) {
			pname += "_" + name;
		}
		ret = _activity.getSharedPreferences(pname, Activity.MODE_PRIVATE);
		return ret;
	}
	
	public SharedPreferences getSharedPreferences() {
		return this.getSharedPreferences(null);
	}
}

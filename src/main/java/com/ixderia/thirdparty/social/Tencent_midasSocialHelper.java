/*
 * Uses the login call to initialize the Midas payment API from session data passed in as JSON;
 * logout and share do nothing and never call back. The work runs on the UI thread. If parsing or
 * any required key fails, the Lua callback gets code 1 and the exception message; success reports
 * code 0.
 */
package com.ixderia.thirdparty.social;

import android.app.Activity;
import android.util.Log;

import com.ixderia.thirdparty.bridge.BridgeHelper;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent_midasSocialHelper implements ISocialHelper{
	
	@Override
	public void login(final Activity activity, final String jsonStr, int callback) {
		Log.d("tencent_midas", "APMidasPayAPI init : " + jsonStr);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				APMidasBaseRequest request = new APMidasGameRequest();
				try {
					JSONObject jobj = new JSONObject(jsonStr);
					
					request.offerId = "YOUR_MIDAS_OFFER_ID";
					// getString throws JSONException when a key is missing, so all six of userId,
					// userKey, sessionId, sessionType, pf and pfKey are required.
					request.openId = jobj.getString("userId");     //openid of the user
					request.openKey = jobj.getString("userKey");      //openkey for this openid
					request.sessionId = jobj.getString("sessionId");
					request.sessionType = jobj.getString("sessionType");
					request.pf = jobj.getString("pf");           //pf from the login return
					request.pfKey = jobj.getString("pfKey");        //pfkey from the login return
					APMidasPayAPI.init(activity, request);
					// Only the presence of "debug" matters, not its value; {"debug":false} still
					// selects the test environment with logging on.
					if(jobj.has("debug")) {
						APMidasPayAPI.setEnv("test");
						APMidasPayAPI.setLogEnable(true);
					} else {
						APMidasPayAPI.setEnv("release");
						APMidasPayAPI.setLogEnable(false);
					}
					
					BridgeHelper.luaCallback(callback, 0, "", "");
				} catch(final JSONException e) {
					e.printStackTrace();
					BridgeHelper.luaCallback(callback, 1, e.getLocalizedMessage(), "");
				}
			}
		});
	}

	@Override
	public void logout(Activity activity, String jsonStr, int callback){
		
	}

	@Override
	public void share(Activity activity, String jsonStr, int callback){
		
	}
}

/*
 * Sends TGSDK partner binding, platform login or platform registration requests built from the
 * JSON argument and reports each result to a Lua callback, with 0 for success and 1 for failure.
 * logout and share are empty, so they never call their callback.
 */
package com.ixderia.thirdparty.social;

import android.app.Activity;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKServiceResultCallBack;
import com.ixderia.thirdparty.bridge.BridgeHelper;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TgsdkSocialHelper implements ISocialHelper {
	@Override
	public void login(Activity activity, String jsonStr, final int callback) {
		try {
			JSONObject jobj = new JSONObject(jsonStr);
			TGSDKServiceResultCallBack tgCallback = new TGSDKServiceResultCallBack(){

				@Override
				public void onFailure(Object tag, String error) {
					BridgeHelper.luaCallback(callback, 1, error, "");
				}

				@Override
				public void onSuccess(Object tag, Map<String, String> datas) {
					String results = ""; 
					if(datas != null && !datas.isEmpty()){
						JSONObject jresult = new JSONObject();
						
						Iterator<String> keys = datas.keySet().iterator();
						while(keys.hasNext()){
							String key = keys.next();
							String val = datas.get(key);
							
							try {
								jresult.put(key, val);
							} catch (JSONException e) {
							}
						}
						results = jresult.toString();
					}
					BridgeHelper.luaCallback(callback, 0, "", results);
				}
			};
			
			// puid with parter takes priority over username with password; the mere presence of a
			// "register" key, whatever its value, selects registration instead of login, and
			// having neither pair gets code 1.
			if(jobj.has("puid") && jobj.has("parter")){
				String puid = jobj.getString("puid");
				String parter = jobj.getString("parter");
				TGSDK.userPartnerBind(puid, parter, null, tgCallback);
			}else if(jobj.has("username") && jobj.has("password")){
				String username = jobj.getString("username");
				String password = jobj.getString("password");
				
				if(jobj.has("register")){
					TGSDK.userPlatformRegister(username, password, null, tgCallback);
				}else{
					TGSDK.userPlatformLogin(username, password, null, tgCallback);
				}
			}else{
				BridgeHelper.luaCallback(callback, 1, "unknow how to", "");
			}
		} catch (JSONException e) {
			// A parse failure sends the original jsonStr back as the data argument.
			BridgeHelper.luaCallback(callback, 1, e.getLocalizedMessage(), jsonStr);
		}
	}

	@Override
	public void logout(Activity activity, String jsonStr, int callback) {
		// 登出，不执行
	}

	@Override
	public void share(Activity activity, String jsonStr, int callback) {
		// 分享，不执行
	}

}

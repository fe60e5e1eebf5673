/*
 * Connects the Tencent MSDK login, logout and share flows to Lua callbacks addressed by an int
 * handle, where code 0 marks success and failures send 1 or the SDK's own error code. login
 * registers a callback with the SDK helper and then starts a QQ or WeChat login. When that
 * callback completes, getLoginInfo rereads the stored login record and turns it into the JSON sent
 * to Lua. share runs on the UI thread and registers a share callback. shareToWGPlatform then reads
 * the request fields, encodes any images, maps the scene and makes the one WGPlatform send call
 * named by "method".
 */
package com.ixderia.thirdparty.social;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.ixderia.thirdparty.SGThirdPartyHelper;
import com.ixderia.thirdparty.ThirdPartyCallback;
import com.ixderia.thirdparty.bridge.BridgeHelper;
import com.ixderia.thirdparty.callbacker.CallbackHelper;
import com.ixderia.thirdparty.sdk.SDKHelper;
import com.ixderia.thirdparty.sdk.Tencent_msdkSDKHelper;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.eQQScene;
import com.tencent.msdk.api.eWechatScene;
import com.tencent.msdk.consts.EPlatform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent_msdkSocialHelper implements ISocialHelper {
	/**
	 * Builds the login JSON from the SDK's login record; QQ and WeChat records differ in which
	 * token types fill openKey and token and in the sessionId/sessionType constants, a token type
	 * that is absent is left as "", and any other platform returns null, which login reports as a
	 * failure.
	 */
	private JSONObject getLoginInfo() throws JSONException {
		LoginRet ret = new LoginRet();
		// 定义WGGetLoginRecord（）传入参数LoginRet
		WGPlatform.WGGetLoginRecord(ret);

		JSONObject jret = new JSONObject();

		if (ret.platform == WeGame.QQPLATID) {
			String qqAccessToken = "";
			String qqPayToken = "";
			// For QQ, type 1 becomes token and type 2 becomes openKey; a later entry of the same
			// type overwrites an earlier one.
			for (TokenRet tr : ret.token) {
				switch (tr.type) {
				case 1:
					// QQ access token
					qqAccessToken = tr.value;
					break;
				case 2:
					// QQ pay token
					qqPayToken = tr.value;
					break;
				default:
					break;
				}
			}

			jret.put("openId", ret.open_id);
			jret.put("openKey", qqPayToken);
			jret.put("sessionId", "openid");
			jret.put("sessionType", "kp_actoken");
			jret.put("pf", ret.pf);
			jret.put("pfKey", ret.pf_key);
			jret.put("token", qqAccessToken);
		} else if (ret.platform == WeGame.WXPLATID) {
			String wxAccessToken = "";
			// WeChat carries only the type 3 token, so the same value fills both openKey and
			// token.
			for (TokenRet tr : ret.token) {
				switch (tr.type) {
				case 3:
					// WX access token
					wxAccessToken = tr.value;
					break;
				default:
					break;
				}
			}

			jret.put("openId", ret.open_id);
			jret.put("openKey", wxAccessToken);
			jret.put("sessionId", "hy_gameid");
			jret.put("sessionType", "wc_actoken");
			jret.put("pf", ret.pf);
			jret.put("pfKey", ret.pf_key);
			jret.put("token", wxAccessToken);
		} else {
			jret = null;
		}
		return jret;
	}

	@Override
	public void login(Activity activity, String jsonStr, final int callback) {
		// 登陆
		Tencent_msdkSDKHelper sdk = (Tencent_msdkSDKHelper) SDKHelper.getSDK("tencent_msdk");
		// The callback is registered before WGLogin or WGQrCodeLogin is called, so it is already
		// in place when the SDK reports the result.
		sdk.registerLoginCallback(new ThirdPartyCallback() {
			@Override
			public void onCompleted(String result) {
				try {
					// The SDK's result string is ignored; the login data is read again from the
					// login record.
					JSONObject jret = getLoginInfo();
					if (jret == null) {
						// 取不到登录信息，登录失败
						BridgeHelper.luaCallback(callback, 1, "login info is null", "tencent_msdk", "");
					} else {
						// On success the same JSON goes both to CallbackHelper and to the Lua
						// callback.
						CallbackHelper.getInstance().pushLoginCallbackResult("tencent_msdk", jret.toString());
						BridgeHelper.luaCallback(callback, 0, "", "tencent_msdk", jret.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					BridgeHelper.luaCallback(callback, 1, e.getLocalizedMessage(), "tencent_msdk", "");
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				BridgeHelper.luaCallback(callback, errorCode, errorMessage, "tencent_msdk", "");
			}
		});

		try {
			JSONObject jobj = new JSONObject(jsonStr);
			String platform;
			// A missing platform defaults to weixin and matching ignores case, so
			// {"platform":"QQ_QRCODE"} calls WGQrCodeLogin for QQ; any unknown name calls WGLogin
			// with ePlatform_None.
			if (jobj.has("platform")) {
				platform = jobj.getString("platform");
			} else {
				platform = "weixin";
			}

			if (platform.equalsIgnoreCase("qq")) {
				WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
			} else if (platform.equalsIgnoreCase("qq_qrcode")) {
				WGPlatform.WGQrCodeLogin(EPlatform.ePlatform_QQ);
			} else if (platform.equalsIgnoreCase("weixin")) {
				WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
			} else if (platform.equalsIgnoreCase("weixin_qrcode")) {
				WGPlatform.WGQrCodeLogin(EPlatform.ePlatform_Weixin);
			} else if (platform.equalsIgnoreCase("qq_hall")) {
				WGPlatform.WGLogin(EPlatform.ePlatform_QQHall);
			} else {
				WGPlatform.WGLogin(EPlatform.ePlatform_None);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			BridgeHelper.luaCallback(callback, 1, e.getLocalizedMessage(), "tencent_msdk", "");
		}
	}

	@Override
	public void logout(Activity activity, String jsonStr, int callback) {
		// SDK登出
		WGPlatform.WGLogout();
		// 登出成功
		BridgeHelper.luaCallback(callback, 0, "", "tencent_msdk", "");
	}

	@Override
	public void share(final Activity activity, final String jsonStr, final int callback) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject jobj = new JSONObject(jsonStr);

					final String shareType = jobj.getString("shareType");
					// Only shareType "share" is handled, in any case; another value gets code 1,
					// and a missing shareType throws JSONException, which also gets code 1.
					if (shareType.equalsIgnoreCase("share")) {
						// 分享回调
						Tencent_msdkSDKHelper sdk = (Tencent_msdkSDKHelper) SDKHelper.getSDK("tencent_msdk");
						// If no SDK helper is found, the share is still sent, but no share
						// callback is registered here.
						if(sdk != null){
							sdk.registerShareCallback(new ThirdPartyCallback() {
	
								@Override
								public void onCompleted(String result) {
									// 分享完成
									BridgeHelper.luaCallback(callback, 0, "", result);
								}
	
								@Override
								public void onError(int errorCode, String errorMessage) {
									// 分享失败
									BridgeHelper.luaCallback(callback, errorCode, errorMessage, "");
								}
							});
						}

						shareToWGPlatform(jobj);
					} else {
						BridgeHelper.luaCallback(callback, 1, "unknow shareType : " + shareType, "");
					}
				} catch (JSONException | IOException e) {
					e.printStackTrace();
					BridgeHelper.luaCallback(callback, 1, e.getLocalizedMessage(), "");
				}
			}
		});
	}

	/**
	 * Returns null for a null or empty path, and throws IOException for a path that does not decode.
	 * A maxSize of zero or below means one PNG pass. Otherwise, since PNG ignores quality, each
	 * later pass re-encodes the whole bitmap as JPEG with quality 10 lower: 90, 80 and so on down
	 * to 0, whose data is returned even when it is still larger than maxSize.
	 */
	private byte[] getImageByteFromPath(String imagePath, int maxSize) throws IOException {
		byte[] thumbImageData = null;
		if(imagePath != null && imagePath.length() > 0){
			Bitmap image = BitmapFactory.decodeFile(imagePath);
			if(image == null){
				throw new IOException("cannot decode image : " + imagePath);
			}

			int start = 100;
			
			// lower the quality step by step until the data fits into maxSize
			while(true){
				ByteArrayOutputStream stream = new ByteArrayOutputStream();  
				image.compress(start < 100 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, start, stream);
				thumbImageData = stream.toByteArray();
				
				// With maxSize 50000, a PNG of 120000 bytes leads to JPEG 90 at 70000 bytes and
				// then JPEG 80 at 45000 bytes, which is returned.
				if(maxSize <= 0 || thumbImageData.length <= maxSize || start <= 0){
					break;
				}
				
				start -= 10;
			}
		}
		return thumbImageData;
	}
	
	/**
	 * Passing maxSize 0 gives a single PNG pass.
	 */
	private byte[] getImageByteFromPath(String imagePath) throws IOException {
		return getImageByteFromPath(imagePath, 0);
	}
	
	private void shareToWGPlatform(JSONObject jobj) throws JSONException, IOException{
		// The value is read through String.valueOf, so both 20000 and "20000" give 20000; text
		// that is not an integer throws NumberFormatException.
		int maxSize = 0;
		if(jobj.has("maxSize")){
			maxSize = Integer.valueOf(String.valueOf(jobj.get("maxSize")));
		}
		
		byte[] thumbImageData = null;
		if(jobj.has("thumbImagePath")){
			// The same maxSize limit applies to both the thumbnail and the full image.
			thumbImageData = getImageByteFromPath(jobj.getString("thumbImagePath"), maxSize);
		}
		
		String thumbImageUrl = null;
		if(jobj.has("thumbImageUrl")){
			thumbImageUrl = jobj.getString("thumbImageUrl");
		}

		byte[] imageData = null;
		// The path is kept as well as the bytes, because WGSendToWeixinWithPhotoPath and the QQ
		// photo fallback send the path itself.
		String imagePath = null;
		if(jobj.has("imagePath")){
			imagePath = jobj.getString("imagePath");
			imageData = getImageByteFromPath(imagePath, maxSize);
		}
		
		// Optional text fields stay null when they are absent and are passed to the SDK as null.
		String title = null;
		if(jobj.has("title")){
			title = jobj.getString("title");
		}

		String description = null;
		if(jobj.has("description")){
			description = jobj.getString("description");
		}

		String tag = null;
		if(jobj.has("tag")){
			tag = jobj.getString("tag");
		}

		String ext = null;
		if(jobj.has("ext")){
			ext = jobj.getString("ext");
		}
		
		String action = null;
		if(jobj.has("action")){
			action = jobj.getString("action");
		}

		String url = null;
		if(jobj.has("url")){
			url = jobj.getString("url");
		}
		
		eWechatScene scene = eWechatScene.WechatScene_Session;
		eQQScene qqScene = eQQScene.QQScene_None;

		// The defaults are the WeChat session and no QQ scene; scene 1 picks the WeChat timeline
		// and QZone, scene 2 picks the QQ session and keeps the WeChat session, and any other
		// value keeps the defaults.
		if(jobj.has("scene")){
			int s = jobj.getInt("scene");
			
			if (s == 1) {
				scene = eWechatScene.WechatScene_Timeline;
				qqScene = eQQScene.QQScene_QZone;
			}else if(s == 2){
				qqScene = eQQScene.QQScene_Session;
			}
		}
		
		// "method" is required, and a missing one throws JSONException; an unrecognised method
		// sends nothing. WGSendToWeixin and WGSendToWeixinWithUrl need thumbImagePath,
		// WGSendToWeixinWithPhoto needs imagePath and WGSendToQQ needs thumbImageUrl, because the
		// length arguments are read from them.
		String method = jobj.getString("method");
		if(method.equalsIgnoreCase("WGSendToWeixin")){
			WGPlatform.WGSendToWeixin(title, description, tag, thumbImageData, thumbImageData.length, ext);
		}else if(method.equalsIgnoreCase("WGSendToWeixinWithPhoto")){
			WGPlatform.WGSendToWeixinWithPhoto(scene, tag, imageData, imageData.length, ext, action);
		}else if(method.equalsIgnoreCase("WGSendToWeixinWithPhotoPath")){
			WGPlatform.WGSendToWeixinWithPhotoPath(scene, tag, imagePath, ext, action);
		}else if(method.equalsIgnoreCase("WGSendToWeixinWithUrl")){
			WGPlatform.WGSendToWeixinWithUrl(scene, title, description, url, tag, thumbImageData, thumbImageData.length, ext);
		}else if(method.equalsIgnoreCase("WGSendToQQ")){
			WGPlatform.WGSendToQQ(qqScene, title, description, url, thumbImageUrl, thumbImageUrl.length());
		}else if(method.equalsIgnoreCase("WGSendToQQWithPhoto")){
			Activity activity = SGThirdPartyHelper.getInstance().getActivity();
			
			// The encoded image is written to external storage, under a name built from the
			// package name and the current milliseconds, so that the QQ call gets a file path; if
			// opening or writing the file fails, the original imagePath is sent instead.
			File file = new File(Environment.getExternalStorageDirectory(), activity.getPackageName() + ".share." + String.valueOf(System.currentTimeMillis())+".png");
			try {
				FileOutputStream fos = new FileOutputStream(file);
				try (fos) {
					fos.write(imageData);
					
					Log.d("Tencent_msdkSDKHelper", "Save tmp image : " + file.getAbsolutePath());
					WGPlatform.WGSendToQQWithPhoto(qqScene, file.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
					WGPlatform.WGSendToQQWithPhoto(qqScene, imagePath);
				}
			} catch (IOException e) {
				e.printStackTrace();
				WGPlatform.WGSendToQQWithPhoto(qqScene, imagePath);
			} finally{
				if(file.exists()){
					// deleteOnExit removes the file only when the VM ends, so it is still there
					// while the QQ share reads it.
					file.deleteOnExit();
				}
			}
		}
	}

	/**
	 * Reports whether WeChat is installed as 1 or 0 instead of a boolean.
	 */
	public static int isWeixinInstalled() {
		Log.d("Tencent_msdkSocialHelper", "isWeixinInstalled()");

		boolean ret = WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_Weixin);

		return ret ? 1 : 0;
	}

}

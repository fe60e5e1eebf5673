/*
 * Connects the WGPlatform login and share SDK to the host activity's lifecycle and to the Lua
 * layer. init configures and starts the platform, handles the launch intent, and registers an
 * observer. That observer's login, wakeup and share notifications resolve the one-shot callbacks
 * set by registerLoginCallback and registerShareCallback, and each is cleared after use. Wakeup
 * outcomes are also kept in three static strings and announced to Lua on the UI thread, and Lua
 * reads them back through callAndReturnString. The first onResume after init starts an automatic
 * login, so init must run before onResume.
 */
package com.ixderia.thirdparty.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixderia.thirdparty.ThirdPartyCallback;
import com.ixderia.thirdparty.bridge.BridgeHelper;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.CardRet;
import com.tencent.msdk.api.LocationRet;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.RelationRet;

public class Tencent_msdkSDKHelper implements ISDKHelper{
	private Activity activity 		= null;
	/**
	 * Set true only at the end of init and reset by the first onResume, so WGLogin(ePlatform_None)
	 * runs once per init.
	 */
	private boolean isFirstLogin 	   		= false;
	/**
	 * One-shot: every path that delivers a result through it sets it back to null, and with no
	 * callback registered, login results are dropped.
	 */
	private ThirdPartyCallback loginCallback 	= null;
	private ThirdPartyCallback shareCallback 	= null;
	
	/**
	 * These are static so the static callAndReturnString can read them. The observer sets
	 * needSelectAccount and wakeupLoginAccount to "qq", "qq_hall", "weixin" or null, while
	 * autoTryToLogin holds whatever string Lua passed in.
	 */
	private static String needSelectAccount = null;
	private static String autoTryToLogin = null;
	private static String wakeupLoginAccount = null;
	
    @Override
	public void init(Activity activity) {
    	this.activity = activity;
		MsdkBaseInfo baseInfo = new MsdkBaseInfo();
		baseInfo.qqAppId = "YOUR_QQ_APP_ID"; //需要更新为你的应用的 qqAppId
		baseInfo.qqAppKey = "YOUR_QQ_APP_KEY"; //需要更新为你的应用的 qqAppKey
		baseInfo.wxAppId = "YOUR_WX_APP_ID"; //需要更新为你的应用的 wxAppId
		baseInfo.msdkKey = "YOUR_MSDK_KEY"; //需要更新为你的应用的 msdkKey
		
		//尽量为offerId赋值，不允许为0
		//msdkKey和offerId都需要更新为你的应用的值，否则充值调用会失败，复制过程中要注意msdkKey的完整性
		baseInfo.offerId = baseInfo.qqAppId;
		
		//初始化平台信息
		WGPlatform.Initialized(this.activity, baseInfo);
		
		//设置需要支持的平台, 
		WGPlatform.WGSetPermission(16777215);
		
		//判断是否是从大厅拉起
		if(!WGPlatform.wakeUpFromHall(this.activity.getIntent())){
			//判断是否被QQ或微信分享启动
	        WGPlatform.handleCallback(this.activity.getIntent());
		}
       
        WGPlatformObserver observer = new WGPlatformObserver() {
        	@Override
        	public void OnAddWXCardNotify(CardRet ret) {
				// 获取微信卡券的结果回调
        	}

        	@Override
        	public void OnFeedbackNotify(int ret, String msg) {
        	}
			
			public void OnLocationGotNotify(LocationRet ret){
			
			}

			public void OnLocationNotify(RelationRet ret){
			
			}

			@Override
        	public String OnCrashExtMessageNotify() {
        		return null;
        	}

        	@Override
        	public byte[] OnCrashExtDataNotify() {
        		return null;
        	}

        	// 登录回调
        	public void OnLoginNotify(LoginRet ret) {
			    if (loginCallback != null) {
				    // Only flags 0 and 2005 count as success, reported as onCompleted(""). Any
				    // other flag is passed straight through as the error code, so flag 1004
				    // becomes onError(1004, "").
				    switch (ret.flag) {
				    case 0:		// eFlag_Succ
				    case 2005:	// eFlag_WX_RefreshTokenSucc
					    Log.d("Tencent_msdkSDKHelper", "OnLoginNotify : eFlag_Succ eFlag_WX_RefreshTokenSucc");
					    loginCallback.onCompleted("");
					    break;

				    default:
					    Log.d("Tencent_msdkSDKHelper", "WakeupNotify : unknow " + String.valueOf(ret.flag));
					    loginCallback.onError(ret.flag, "");
					    break;
				    }
				    // Cleared so that a later login notification cannot fire the same callback a
				    // second time.
				    loginCallback = null;
			    }
        	}

        	// 游戏拉起回调
        	@Override
        	public void OnWakeupNotify(WakeupRet ret) {
        		// Flags 0, 3001, 3002 and 3004 share the wakeup-login path, 3003 hands account
        		// choice to Lua, and every other flag resets all state.
        		switch (ret.flag) {
        		case 0: 		// eFlag_Succ
        		case 3001: 	// eFlag_NeedLogin
        		case 3002:
        		case 3004:
        			Log.d("Tencent_msdkSDKHelper", "WakeupNotify : eFlag_Succ eFlag_AccountRefresh eFlag_UrlLogin eFlag_NeedLogin");
        			// When a login is pending, 3001 reports error 1001 and breaks out of the
        			// switch before any wakeup state is recorded. Without a pending login, 3001
        			// falls through and is handled like flag 0.
        			if(3001 == ret.flag) {
        				Log.d("Tencent_msdkSDKHelper", "WakeupNotify : eFlag_NeedLogin");
        				if(loginCallback != null) {
            				loginCallback.onError(1001, "eFlag_NeedLogin");
            				loginCallback = null;
            				break;
        				}
        			}
            			
        			// The other two values are cleared so that Lua sees only the wakeup account.
        			needSelectAccount = null; autoTryToLogin = null;
        			// Any platform other than QQPLATID or QQHALL is recorded as "weixin".
        			if(ret.platform == WeGame.QQPLATID) {
        				wakeupLoginAccount = "qq";
        			} else if(ret.platform == WeGame.QQHALL){
        				wakeupLoginAccount = "qq_hall";
        			} else {
        				wakeupLoginAccount = "weixin";
        			}
        			
        			// 登陆并进入游戏, 由lua处理
        			activity.runOnUiThread(new Runnable() {
        				@Override
        				public void run() {
        					// Only WXPLATID selects the Weixin function; QQPLATID, QQHALL and
        					// every other platform call the QQ one.
        					final String wakeupLoginMethod = ret.platform == WeGame.WXPLATID ? "TencentWakeupLoginToWeixin":"TencentWakeupLoginToQQ";
        					Log.d("Tencent_msdkSDKHelper", "eFlag_WakeupLogin : "+wakeupLoginMethod);
        					BridgeHelper.callLuaFunc(wakeupLoginMethod);
        				}
        			}); 
        			break;
        		case 3003: // eFlag_NeedSelectAccount
				    Log.d("Tencent_msdkSDKHelper", "WakeupNotify : eFlag_NeedSelectAccount");
				    
				    autoTryToLogin = null; wakeupLoginAccount = null;
				    //如果loginCallback不为空，则直接回复lua错误
				    if(loginCallback != null) {
					    loginCallback.onError(1002, "eFlag_NeedSelectAccount");
				    } else {
    					if(ret.platform == WeGame.QQPLATID) {
    						needSelectAccount = "qq";
    					} else if(ret.platform == WeGame.QQHALL){
    						needSelectAccount = "qq_hall";
    					} else {
    						needSelectAccount = "weixin";
    					}
    					
    					activity.runOnUiThread(new Runnable() {
        					@Override
        					public void run() {
        						Log.d("Tencent_msdkSDKHelper", "eFlag_NeedSelectAccount : "+needSelectAccount);
        						BridgeHelper.callLuaFunc("TencentNeedSelectAccount");
        					}
        				});
				    }
			        // Cleared in both branches, including when it was already null.
			        loginCallback = null;
				    break;
					
        		default: 	// 参数非法，游戏自行处理
        			Log.d("Tencent_msdkSDKHelper", "WakeupNotify : unknow " + String.valueOf(ret.flag));
        			// An unrecognized flag drops the pending login without calling it and clears
        			// all three wakeup values.
        			loginCallback = null;
        			needSelectAccount = null; autoTryToLogin = null; wakeupLoginAccount = null;
        			break;
        		}
        	}

        	@Override
        	public void OnRelationNotify(RelationRet ret) {
        	}

        	@Override
        	public void OnShareNotify(ShareRet ret) {
			    // Flag 0 completes with ret.extInfo, and any other flag becomes error code 1.
			    if(shareCallback != null) {
				    if(ret.flag == 0) {
					    shareCallback.onCompleted(ret.extInfo);
				    } else {
					    shareCallback.onError(1, "WGPlatform share failed");
				    }
			    }
			    shareCallback = null;
        	}
        };
        WGPlatform.WGSetObserver(observer);
       
        isFirstLogin = true;
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onResume(Activity activity) {
		WGPlatform.onResume();
		// The automatic login runs only on the first resume after init; later resumes just forward
		// onResume.
		if(isFirstLogin){
			isFirstLogin = false;
			WGPlatform.WGLogin(EPlatform.ePlatform_None);
		}
	}

	@Override
	public void onPause(Activity activity) {
		WGPlatform.onPause();
	}

	@Override
	public void onStart(Activity activity) {
	}

	@Override
	public void onStop(Activity activity) {
		WGPlatform.onStop();
	}

	@Override
	public void onDestroy(Activity activity) {
		WGPlatform.onDestory(activity);
	}

	@Override
	public void onSaveInstanceState(Activity activity, Bundle outState) {
		
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		if(!WGPlatform.wakeUpFromHall(intent)){
			WGPlatform.handleCallback(intent);
		}
	}
	
	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		WGPlatform.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Replaces any pending callback without notifying it, so only the latest caller hears the
	 * result.
	 */
	public void registerLoginCallback(ThirdPartyCallback cb) {
		loginCallback= cb;
	}
	
	public void registerShareCallback(ThirdPartyCallback cb) {
		shareCallback= cb;
	}
	
	/**
	 * The match is case-insensitive and accepts only "weixin" or "qq"; null, empty or any other
	 * value returns false.
	 */
	public static boolean isInstalled(final String params) {
		boolean ret = false;
		if(params != null && params.length() != 0) {
			if(params.equalsIgnoreCase("weixin")) {
				ret = WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_Weixin); 
			} else if(params.equalsIgnoreCase("qq")){
				ret = WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_QQ);
			}
		}
		return ret;
	}
	
	/**
	 * Example: after flag 3003 from QQPLATID, ("needSelectAccount") returns "qq" and a second call
	 * returns "". params must not be null, because equalsIgnoreCase is called on it first.
	 */
	public static String callAndReturnString(final String params) {
		String ret = "";
		if (params.equalsIgnoreCase("needSelectAccount")) {
			if(needSelectAccount != null && needSelectAccount.length() > 0) {
				ret = needSelectAccount;
			}
			
			needSelectAccount = null;
		} else if (params.equalsIgnoreCase("autoTryToLogin")) {
			if(autoTryToLogin != null && autoTryToLogin.length() > 0) {
				ret = autoTryToLogin;
			}
		} else if(params.equalsIgnoreCase("wakeupLoginAccount")) {
			if(wakeupLoginAccount != null && wakeupLoginAccount.length() > 0) {
				ret = wakeupLoginAccount;
			}
			
			wakeupLoginAccount = null;
		} else if(null != params) { //传入的是需要自动登录的平台
			autoTryToLogin = params;
		}
		
		Log.d("Tencent_msdkSDKHelper", "callAndReturnString("+ params +") return : "+ ret);
		
		return ret;
	}
}

/*
 * Adapts the TGSDK static API to the ISDKHelper lifecycle. init starts the SDK, and the resume,
 * pause, start, stop, destroy and activity-result hooks forward to the matching TGSDK calls. The
 * create, save-state and new-intent hooks do nothing.
 */
package com.ixderia.thirdparty.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKServiceResultCallBack;

import java.util.Map;

public class TgsdkSDKHelper implements ISDKHelper{
	@Override
	public void init(Activity activity) {
		// Both the success and failure results of init are ignored, so nothing here waits for or
		// reacts to a failed start.
		TGSDK.initSDK(activity, new TGSDKServiceResultCallBack() {
			
			@Override
			public void onSuccess(Object tag, Map<String, String> result) {
				
			}
			
			@Override
			public void onFailure(Object tag, String error) {
				
			}
		});
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		
	}

	@Override
	public void onResume(Activity activity) {
		TGSDK.onResume();
	}

	@Override
	public void onPause(Activity activity) {
		TGSDK.onPause();
	}

	@Override
	public void onStart(Activity activity) {
		TGSDK.onStart();
	}

	@Override
	public void onStop(Activity activity) {
		TGSDK.onStop();
	}

	@Override
	public void onDestroy(Activity activity) {
		TGSDK.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Activity activity, Bundle outState) {
		
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		
	}
	
	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		// Results are forwarded so that TGSDK can receive the outcome of activities it started.
		TGSDK.onActivityResult(requestCode, resultCode, data);
	}
}

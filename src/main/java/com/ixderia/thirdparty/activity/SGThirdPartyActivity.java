/*
 * Every override calls super first and then passes the same arguments, with this activity, to the
 * matching SDKHelper method. As a result, the SDKs see each event only after the framework has
 * handled it.
 */
package com.ixderia.thirdparty.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixderia.thirdparty.sdk.SDKHelper;

/**
 * The game's activity: sets up each SDK of the manifest's list and hands them its lifecycle.
 */
public class SGThirdPartyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SDKs are initialised before onCreate is passed to them, and both steps run after
		// super.onCreate.
		SDKHelper.initAllSDK(this);
		SDKHelper.allSDKOnCreate(this, savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		SDKHelper.allSDKOnStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKHelper.allSDKOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDKHelper.allSDKOnPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		SDKHelper.allSDKOnStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SDKHelper.allSDKOnDestroy(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SDKHelper.allSDKOnSaveInstanceState(this, outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent instead of the one that first
		// launched the activity, so SDKs reading getIntent see the new one.
		setIntent(intent);
		SDKHelper.allSDKOnNewIntent(this, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SDKHelper.allSDKOnActivityResult(this, requestCode, resultCode, data);
	}
}

/*
 * Contract for SDK adapters: a one-time init with the Activity plus forwarded Activity lifecycle,
 * saved-state, new-intent and activity-result events, each given the Activity it concerns.
 */
package com.ixderia.thirdparty.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface ISDKHelper {
	void init(Activity activity);
    void onCreate(Activity activity, Bundle savedInstanceState);
    void onDestroy(Activity activity);
    void onResume(Activity activity); 
    void onPause(Activity activity);
    void onStop(Activity activity);
    void onStart(Activity activity);
    void onSaveInstanceState(Activity activity, Bundle outState);
    void onNewIntent(Activity activity, Intent intent);
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}

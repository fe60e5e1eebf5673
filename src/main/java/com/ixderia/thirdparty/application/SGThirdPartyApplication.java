/*
 * Application subclass that, after the platform's onCreate, passes itself to
 * SDKHelper.allSDKOnCreate.
 */
package com.ixderia.thirdparty.application;

import android.app.Application;

import com.ixderia.thirdparty.sdk.SDKHelper;

public class SGThirdPartyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SDKHelper.allSDKOnCreate(this);
    }
}

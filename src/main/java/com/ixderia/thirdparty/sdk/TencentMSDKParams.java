/*
 * Holds the MSDK key and the QQ and wx app settings as compile-time string constants, which Java
 * inlines into the code that uses them.
 */
package com.ixderia.thirdparty.sdk;

public class TencentMSDKParams {
	public final static String msdkKey = "YOUR_MSDK_KEY";

	public final static String qqAppId = "YOUR_QQ_APP_ID";
	public final static String qqAppKey = "YOUR_QQ_APP_KEY";
	public final static String wxAppId = "YOUR_WX_APP_ID";
}

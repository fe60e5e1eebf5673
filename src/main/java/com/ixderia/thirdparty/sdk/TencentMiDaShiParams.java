/*
 * Holds the Midas app id and key as compile-time string constants, which are inlined into the code
 * that uses them.
 */
package com.ixderia.thirdparty.sdk;

public class TencentMiDaShiParams {
	public final static String midasAppId = "YOUR_MIDAS_APP_ID";
	public final static String midasAppKey = "YOUR_MIDAS_APP_KEY";
}

/*
 * Dispatches a payment request to a platform-specific IPaymentHelper chosen at run time from the
 * platform string. The class is loaded by name, instantiated with its no-argument constructor and
 * handed the remaining arguments. When loading or instantiation fails, the failure goes back
 * through BridgeHelper.luaCallback with status 1 and the exception message.
 */
package com.ixderia.thirdparty.payment;

import android.util.Log;

import com.ixderia.thirdparty.bridge.BridgeHelper;

public class PaymentHelper {
	
	public static void pay(String platform, String productid, String orderid, String params, int callback) {
        Log.d("PaymentHelper", "pay(" + platform + ", " + productid + ", " + orderid + ", " + params + ")");
        // Lowercasing first means any input casing maps to one class name, e.g. "TENCENT_MIDAS"
        // gives "tencent_midas", then "Tencent_midas", then
        // com.ixderia.thirdparty.payment.Tencent_midasPaymentHelper; an empty platform makes
        // charAt(0) throw, which none of the catches below handles.
        String pl = platform.toLowerCase();
        
        // The helper class is resolved by name: "<Platform>PaymentHelper" in this package
        String classNamePrefix = Character.toUpperCase(pl.charAt(0)) + pl.substring(1);
        String className = PaymentHelper.class.getPackage().getName() + "." + classNamePrefix + "PaymentHelper";
        Log.d("PaymentHelper", "load : " + className);
        try {
            ClassLoader classLoader = PaymentHelper.class.getClassLoader();
			// The target needs a public no-argument constructor, and a class that does not
			// implement IPaymentHelper throws ClassCastException here, which is also not caught.
			IPaymentHelper helper = (IPaymentHelper)classLoader.loadClass(className).newInstance();
			helper.pay(productid, orderid, params, callback);
		} catch (InstantiationException e) {
			e.printStackTrace();
			// Failures report status 1 with an empty result string, the same shape the Tencent
			// adapter uses for its own errors.
			BridgeHelper.luaCallback(callback, 1, e.getMessage(), platform, productid, orderid, "");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			BridgeHelper.luaCallback(callback, 1, e.getMessage(), platform, productid, orderid, "");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			BridgeHelper.luaCallback(callback, 1, e.getMessage(), platform, productid, orderid, "");
		}
    }
}

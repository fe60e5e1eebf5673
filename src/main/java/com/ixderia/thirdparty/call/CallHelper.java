package com.ixderia.thirdparty.call;

import android.util.Log;

public class CallHelper {
    /**
     * The name is case-folded to a class in this package, e.g. "PAY" becomes
     * com.ixderia.thirdparty.call.PayCallHelper. It must be non-empty. Load or instantiation
     * failures return an empty string, while a class not implementing ICallHelper throws
     * ClassCastException.
     */
    public static String callAndReturnString(String helperName, String param) {
        String helperClassName = null;
        String helperSuffixClassName = helperName.toLowerCase();
        helperSuffixClassName = Character.toUpperCase(helperSuffixClassName.charAt(0)) + helperSuffixClassName.substring(1);
        helperClassName = CallHelper.class.getPackage().getName() + "." + helperSuffixClassName + "CallHelper";

        Log.d("CallHelper", "load " + helperClassName);
        String retStr = "";

        try {
            ClassLoader loader = CallHelper.class.getClassLoader();
            ICallHelper callHelp = (ICallHelper)loader.loadClass(helperClassName).newInstance();
            retStr = callHelp.callAndReturnString(param);
        }
        catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return retStr;
    }
}

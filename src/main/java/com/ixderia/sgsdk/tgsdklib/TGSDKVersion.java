package com.ixderia.sgsdk.tgsdklib;

/**
 * <p>
 * <b>TGSDKVersion</b>
 * 这是TGSDK的版本记录类
 * </p>
 */
public class TGSDKVersion {
    public static final String TGSDKVERSION = "1.3.8.2";
}

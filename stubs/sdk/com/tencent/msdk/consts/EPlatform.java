/*
 * Stand-in for Tencent MSDK, which no registry serves: only what this project calls.
 */
package com.tencent.msdk.consts;

public enum EPlatform {
    ePlatform_None,
    ePlatform_Weixin,
    ePlatform_QQ,
    ePlatform_QQHall
}

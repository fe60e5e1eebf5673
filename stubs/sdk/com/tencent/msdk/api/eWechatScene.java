/*
 * Stand-in for Tencent MSDK, which no registry serves: only what this project calls.
 */
package com.tencent.msdk.api;

public enum eWechatScene {
    WechatScene_Session,
    WechatScene_Timeline
}

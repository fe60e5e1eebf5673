/*
 * Stand-in for Tencent MSDK, which no registry serves: only what this project calls.
 */
package com.tencent.msdk.api;

public enum eQQScene {
    QQScene_None,
    QQScene_QZone,
    QQScene_Session
}

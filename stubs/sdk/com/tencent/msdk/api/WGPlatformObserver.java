/*
 * Stand-in for Tencent MSDK, which no registry serves: only what this project calls.
 */
package com.tencent.msdk.api;

import com.tencent.msdk.remote.api.RelationRet;

public interface WGPlatformObserver {
    void OnLoginNotify(LoginRet ret);
    void OnShareNotify(ShareRet ret);
    void OnWakeupNotify(WakeupRet ret);
    void OnRelationNotify(RelationRet ret);
    void OnAddWXCardNotify(CardRet ret);
    void OnFeedbackNotify(int ret, String msg);
    String OnCrashExtMessageNotify();
    byte[] OnCrashExtDataNotify();
}

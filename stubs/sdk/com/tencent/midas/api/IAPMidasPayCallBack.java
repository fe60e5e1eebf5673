/*
 * Stand-in for Tencent Midas billing, which no registry serves: only what this project calls.
 */
package com.tencent.midas.api;

public interface IAPMidasPayCallBack {
    void MidasPayNeedLogin();
    void MidasPayCallBack(APMidasResponse response);
}

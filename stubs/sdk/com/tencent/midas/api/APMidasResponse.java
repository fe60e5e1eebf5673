/*
 * Stand-in for Tencent Midas billing, which no registry serves: only what this project calls.
 */
package com.tencent.midas.api;

public class APMidasResponse {
    public int resultCode;
    public int resultInerCode;
    public int realSaveNum;
    public int payChannel;
    public int payState;
    public int provideState;
    public String resultMsg;
    public String extendInfo;
    public String payReserve1;
    public String payReserve2;
    public String payReserve3;
}

/*
 * Stand-in for Tencent Midas billing, which no registry serves: only what this project calls.
 */
package com.tencent.midas.api.request;

public class APMidasBaseRequest {
    public String offerId;
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String pf;
    public String pfKey;
}

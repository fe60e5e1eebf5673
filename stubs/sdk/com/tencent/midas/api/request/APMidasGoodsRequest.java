/*
 * Stand-in for Tencent Midas billing, which no registry serves: only what this project calls.
 */
package com.tencent.midas.api.request;

public class APMidasGoodsRequest extends APMidasBaseRequest {
    public int tokenType;
    public String prodcutId;
    public String zoneId;
    public String acctType;
    public String saveValue;
    public boolean isCanChange;
    public int resId;
}

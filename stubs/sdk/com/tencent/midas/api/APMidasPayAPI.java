/*
 * Stand-in for Tencent Midas billing, which no registry serves: only what this project calls.
 * It takes no money: a payment answers unpaid unless a test's own call to setPayForTest(true) says
 * otherwise. A payment for an openId that init was not given asks for login.
 */
package com.tencent.midas.api;

import android.app.Activity;

import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;

import java.util.HashSet;
import java.util.Set;

public class APMidasPayAPI {
    public static final int PAY_UNPAID = 2;

    private static final Set<String> initialized = new HashSet<String>();
    private static String env = null;
    private static boolean logEnable = false;
    private static boolean payForTest = false;
    /** The last goods request launchPay was given. */
    public static APMidasGoodsRequest lastGoodsRequest = null;

    public static void init(Activity activity, APMidasBaseRequest request) {
        initialized.add(request.openId);
    }

    public static void setEnv(String environment) {
        env = environment;
    }

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    /** For tests only: whether launchPay answers paid. */
    public static void setPayForTest(boolean pay) {
        payForTest = pay;
    }

    public static void launchPay(Activity activity, APMidasGoodsRequest request, IAPMidasPayCallBack callBack) {
        lastGoodsRequest = request;
        if (!initialized.contains(request.openId)) {
            callBack.MidasPayNeedLogin();
            return;
        }
        APMidasResponse response = new APMidasResponse();
        if (payForTest) {
            response.resultCode = 0;
            response.realSaveNum = payItemCount(request.prodcutId);
        } else {
            response.resultCode = PAY_UNPAID;
            response.resultMsg = "not paid: this billing stand-in takes no payment";
        }
        callBack.MidasPayCallBack(response);
    }

    // The count in payitem=pid*price*count of the goods info
    private static int payItemCount(String goodsInfo) {
        for (String pair : goodsInfo.split("&")) {
            if (pair.startsWith("payitem=")) {
                String[] item = pair.substring("payitem=".length()).split("\\*");
                return Integer.parseInt(item[item.length - 1]);
            }
        }
        return 0;
    }
}

/*
 * Stand-in for Tencent MSDK, which no registry serves: only what this project calls.
 * Sign-in keeps a login record here with new ids and tokens; nothing reaches Tencent.
 * Installed platforms come from the system property msdk.installed (EPlatform names, comma-separated).
 * A wakeup comes from an intent's int extras wakeup_flag and wakeup_platform.
 */
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.consts.EPlatform;

import java.io.File;
import java.util.Arrays;
import java.util.UUID;

public class WGPlatform {
    public static final int FLAG_SUCC = 0;
    public static final int FLAG_ERROR = -1;

    private static MsdkBaseInfo baseInfo = null;
    private static int permission = 0;
    private static WGPlatformObserver observer = null;
    private static WakeupRet heldWakeup = null;
    private static LoginRet record = null;

    public static void Initialized(Activity activity, MsdkBaseInfo info) {
        baseInfo = info;
    }

    public static void WGSetPermission(int permissions) {
        permission = permissions;
    }

    public static void WGSetObserver(WGPlatformObserver platformObserver) {
        observer = platformObserver;
        if (observer != null && heldWakeup != null) {
            WakeupRet ret = heldWakeup;
            heldWakeup = null;
            observer.OnWakeupNotify(ret);
        }
    }

    private static WakeupRet wakeupOf(Intent intent) {
        if (intent == null || !intent.hasExtra("wakeup_flag") || !intent.hasExtra("wakeup_platform")) {
            return null;
        }
        WakeupRet ret = new WakeupRet();
        ret.flag = intent.getIntExtra("wakeup_flag", FLAG_ERROR);
        ret.platform = intent.getIntExtra("wakeup_platform", 0);
        return ret;
    }

    private static void notifyWakeup(WakeupRet ret) {
        if (observer == null) {
            heldWakeup = ret;
        } else {
            observer.OnWakeupNotify(ret);
        }
    }

    public static boolean handleCallback(Intent intent) {
        WakeupRet ret = wakeupOf(intent);
        if (ret == null) {
            return false;
        }
        notifyWakeup(ret);
        return true;
    }

    /**
     * Only a wakeup from the QQ hall is handled here.
     */
    public static boolean wakeUpFromHall(Intent intent) {
        WakeupRet ret = wakeupOf(intent);
        if (ret == null || ret.platform != WeGame.QQHALL) {
            return false;
        }
        notifyWakeup(ret);
        return true;
    }

    private static int platformId(EPlatform platform) {
        switch (platform) {
            case ePlatform_QQ:
            case ePlatform_QQHall: return WeGame.QQPLATID;
            case ePlatform_Weixin: return WeGame.WXPLATID;
            default: return 0;
        }
    }

    private static void copyRecord(LoginRet to) {
        LoginRet from = record == null ? new LoginRet() : record;
        to.flag = record == null ? FLAG_ERROR : FLAG_SUCC;
        to.platform = from.platform;
        to.open_id = from.open_id;
        to.pf = from.pf;
        to.pf_key = from.pf_key;
        to.token.clear();
        to.token.addAll(from.token);
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    /**
     * QQ and the QQ hall get an access token (type 1) and a pay token (type 2), Weixin an access
     * token (type 3). The hall signs in to QQ, so its record is a QQ one. ePlatform_None logs in
     * again with the kept record.
     */
    public static void WGLogin(EPlatform platform) {
        if (platform != EPlatform.ePlatform_None) {
            record = new LoginRet();
            record.platform = platformId(platform);
            record.open_id = newId();
            record.pf = platform.name().substring("ePlatform_".length()).toLowerCase() + "_m";
            record.pf_key = newId();
            if (platform == EPlatform.ePlatform_Weixin) {
                record.token.add(new TokenRet(3, newId()));
            } else {
                record.token.add(new TokenRet(1, newId()));
                record.token.add(new TokenRet(2, newId()));
            }
        }
        LoginRet ret = new LoginRet();
        copyRecord(ret);
        if (observer != null) {
            observer.OnLoginNotify(ret);
        }
    }

    public static void WGQrCodeLogin(EPlatform platform) {
        WGLogin(platform);
    }

    public static void WGLogout() {
        record = null;
    }

    public static void WGGetLoginRecord(LoginRet ret) {
        copyRecord(ret);
    }

    public static boolean WGIsPlatformInstalled(EPlatform platform) {
        return Arrays.asList(System.getProperty("msdk.installed", "").split(",")).contains(platform.name());
    }

    private static void notifyShare(boolean sent, String extInfo) {
        ShareRet ret = new ShareRet();
        ret.flag = sent ? FLAG_SUCC : FLAG_ERROR;
        ret.extInfo = sent ? extInfo : null;
        if (observer != null) {
            observer.OnShareNotify(ret);
        }
    }

    private static boolean hasData(byte[] data, int length) {
        return data != null && data.length == length;
    }

    private static boolean hasFile(String path) {
        return path != null && new File(path).isFile();
    }

    private static boolean hasText(String text) {
        return text != null && text.length() > 0;
    }

    public static void WGSendToWeixin(String title, String desc, String mediaTagName, byte[] thumbImgData, int thumbImgDataLen, String messageExt) {
        notifyShare(hasData(thumbImgData, thumbImgDataLen), messageExt);
    }

    public static void WGSendToWeixinWithPhoto(eWechatScene scene, String mediaTagName, byte[] imgData, int imgDataLen, String messageExt, String messageAction) {
        notifyShare(hasData(imgData, imgDataLen), messageExt);
    }

    public static void WGSendToWeixinWithPhotoPath(eWechatScene scene, String mediaTagName, String imgPath, String messageExt, String messageAction) {
        notifyShare(hasFile(imgPath), messageExt);
    }

    public static void WGSendToWeixinWithUrl(eWechatScene scene, String title, String desc, String url, String mediaTagName, byte[] thumbImgData, int thumbImgDataLen, String messageExt) {
        notifyShare(hasText(url) && hasData(thumbImgData, thumbImgDataLen), messageExt);
    }

    public static void WGSendToQQ(eQQScene scene, String title, String desc, String url, String imgUrl, int imgUrlLen) {
        notifyShare(hasText(url), null);
    }

    public static void WGSendToQQWithPhoto(eQQScene scene, String imgFilePath) {
        notifyShare(hasFile(imgFilePath), imgFilePath);
    }

    public static void onResume() {}

    public static void onPause() {}

    public static void onStop() {}

    public static void onDestory(Activity activity) {}

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {}
}

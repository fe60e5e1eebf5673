/*
 * Declares the native tracking entry points and two synchronized wrappers that stage key/value
 * metadata before a native init or send call. Each wrapper calls PrepareCounterMetaData, then
 * AddCounterMetaData once per map entry, then the final native call. Both wrappers are static
 * synchronized and lock SGDataTracker.class, so two threads cannot interleave their prepare, add
 * and send sequences. SendCounter picks its final step from TGSDK's useCurl flag: when it is set,
 * it queues the counter and triggers TGSDK.checkCounter; otherwise it sends directly.
 */
package com.ixderia.sgtrack;

import com.ixderia.sgsdk.tgsdklib.TGSDK;

import java.util.HashMap;
import java.util.Map;

public class SGDataTracker {
    public static native void ActiveDevice(String deviceInfo);

    public native static void RegisterUser(String userId, String userName);

    public native static void SwitchUser(String userId);

    public native static void StartSession();

    public native static void AppEnterBackground();

    public native static void AppEnterForeground();

    public native static void InitSGDTServiceManager(String streamId);

    public native static void PushCounterWithCounterData(String counterData);

    public native static String PopCounter();

    private native static void PrepareCounterMetaData();

    private native static void AddCounterMetaData(String key, String value);

    private native static void SendCounterWithMetaData(String counterData);

    private native static void PushCounterWithMetaData(String counterData);

    public native static void InitSGDataTracker(String gameId, String appKey, String streamId, String versionName, String trackServerUrl, boolean isLogEnabled, boolean shouldUseCache);

    /**
     * 拉起初始化sdk方法
     * @param inStreamId 业务分区标识
     * @param inTrackServerUrl 服务器地址
     * @param inLocalProperties 本地属性
     * @param isLogEnabled 是否打印引擎调试信息
     * @param shouldUseCache 初始化时数据是否缓存，true:缓存，false；先请求数据，如果失败则缓存
     */
    public synchronized static void InitSGDataTracker(String inAppKey, String inGameKey, String inStreamId,
                                                      String inTrackServerUrl, HashMap<String, String> inLocalProperties, boolean isLogEnabled, boolean shouldUseCache)
    {
        PrepareCounterMetaData();
        // A null map only skips the metadata step, and initialization still goes ahead.
        if(inLocalProperties != null)
        {
            for(Map.Entry<String, String> aProperty : inLocalProperties.entrySet())
            {
                AddCounterMetaData(aProperty.getKey(), aProperty.getValue());
            }
        }

        // The native overload takes gameId first, so inGameKey is passed first even though this
        // overload lists inAppKey first. The version name is always the fixed string 1.3.8.2.
        InitSGDataTracker(inGameKey, inAppKey, inStreamId, "1.3.8.2", inTrackServerUrl, isLogEnabled, shouldUseCache);
    }

    /**
     * 发送addCounter方法
     */
    public synchronized static void SendCounter(String message, HashMap<String, String> inLocalProperties)
    {
        PrepareCounterMetaData();
        // As in init, a null map sends the counter with no added metadata.
        if(inLocalProperties != null)
        {
            for(Map.Entry<String, String> aProperty : inLocalProperties.entrySet())
            {
                AddCounterMetaData(aProperty.getKey(), aProperty.getValue());
            }
        }

        // When useCurl is set, the counter is pushed with its metadata and then checkCounter runs;
        // otherwise one native call sends it at once.
        if(TGSDK.getInstance().useCurl) {
            PushCounterWithMetaData(message);
            TGSDK.checkCounter();
        }
        else SendCounterWithMetaData(message);
    }
}

/*
 * Holds one eagerly created singleton. Its init stores the given Activity as the shared
 * CommonVars.context and logs the Activity's class name, so the last Activity passed in wins.
 */
package cn.uc.paysdk;

import android.app.Activity;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.init.ShellLog;

/**
 * SDK监听: 记录初始化插件的Activity
 */
public class SdkListener {

    private static final String TAG = "SdkListener";
    private static final SdkListener sInstance = new SdkListener();

    private SdkListener() {
    }

    public static SdkListener getSdkListener() {
        return sInstance;
    }

    /**
     * 当前Activity成为SDK的上下文(exitSDK用它停止SDKService)
     */
    public void init(Activity activity) {
        CommonVars.context = activity;
        ShellLog.info(TAG, "init:" + activity.getClass().getName());
    }
}

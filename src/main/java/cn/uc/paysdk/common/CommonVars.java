/*
 * Static state shared across the SDK: version, game id, debug flag, current Context and log server
 * address, with initVars filling the context and game id from the init Bundle.
 */
package cn.uc.paysdk.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.face.commons.SDKBuild;
import cn.uc.paysdk.face.commons.SDKError;

/**
 * SDK共享变量
 */
public class CommonVars {

    public static String SDK_VERSION = SDKBuild.VERSION;

    public static String GAME_ID;

    public static boolean debugMode = false;

    public static Context context;

    /**
     * 日志服务器地址
     */
    public static String LOG_SERVER = "";

    /**
     * 用初始化参数设置共享变量, 缺少game_id时返回错误
     */
    public static SDKError initVars(Context ctx, Bundle data) {
        // The context is stored before the check, so it stays set even when game_id is missing and
        // an error is returned.
        context = ctx;
        GAME_ID = data.getString("game_id");
        if (TextUtils.isEmpty(GAME_ID)) {
            return new SDKError("game_id为空!", 4096);
        }
        // A null return is the success result.
        return null;
    }
}

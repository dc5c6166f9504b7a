/*
 * Logs the SDK's init stage through Logger with the current GAME_ID: start writes a stat line with
 * the user data, suc marks init as a success, and fail marks it failed with the code and
 * description.
 */
package cn.uc.paysdk;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.log.Logger;

/**
 * 初始化统计
 */
public class InitLog {

    private static final String TAG = "InitLog";

    public static void start(String userdata) {
        Logger.stat(TAG, "init", "start", "userdata=" + userdata, false,
                CommonVars.GAME_ID);
    }

    public static void suc(String userdata) {
        Logger.markSuccess("init", CommonVars.GAME_ID);
    }

    public static void fail(String userdata, int code, String desc) {
        Logger.markFail("init", "code=" + code + " desc=" + desc
                + " userdata=" + userdata, CommonVars.GAME_ID);
    }
}

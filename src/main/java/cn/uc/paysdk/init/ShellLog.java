/*
 * Sends shell log messages to Logger at debug, warning and error level under the sdk_shell module
 * name. The error methods also attach CommonVars.GAME_ID, and the three-argument error method
 * passes the error code too.
 */
package cn.uc.paysdk.init;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.log.Logger;

public class ShellLog {

    private static final String SDK_SHELL_MODULE = "sdk_shell";

    public static void info(String tag, String msg) {
        Logger.d(tag, SDK_SHELL_MODULE, msg);
    }

    public static void info(String tag, int errorCode, String msg) {
        Logger.d(tag, SDK_SHELL_MODULE, msg);
    }

    public static void warn(String tag, String msg) {
        Logger.w(tag, SDK_SHELL_MODULE, msg);
    }

    public static void warn(String tag, int errorCode, String msg) {
        Logger.w(tag, SDK_SHELL_MODULE, msg);
    }

    public static void error(String tag, String msg) {
        Logger.e(tag, SDK_SHELL_MODULE, msg, CommonVars.GAME_ID);
    }

    public static void error(String tag, int errorCode, String msg) {
        Logger.e(tag, SDK_SHELL_MODULE, errorCode, msg, CommonVars.GAME_ID);
    }
}

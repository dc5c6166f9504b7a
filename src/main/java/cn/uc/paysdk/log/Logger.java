/*
 * Formats SDK log lines and writes them to logcat under the tag "module.tag". Debug lines are
 * filtered by the LogConfig held in LogContext, falling back to CommonVars.debugMode when none is
 * set. Warning, error, stat, trace and mark lines are written unconditionally. Mark lines use the
 * fixed tag "mark.Logger" and record an action's success, failure or error together with the game
 * id.
 */
package cn.uc.paysdk.log;

import android.util.Log;

import cn.uc.paysdk.common.CommonVars;

/**
 * SDK日志: 每行以"模块.标签"写入logcat, 调试行只在调试模式下输出
 */
public class Logger {

  private static final String TAG = "Logger";
  private static final String MARK_MODULE = "mark";

  /**
   * 设置日志目录与日志配置
   */
  public static void init(String folderName) {
    LogContext logContext = LogContext.getInstance();
    logContext.setLogFolderName(folderName);
    // Without a context, init only sets the folder and installs no LogConfig here.
    if (CommonVars.context != null) {
      logContext.setLogConfig(new LogConfig(CommonVars.context));
    }
  }

  public static void d(String tag, String module, String msg) {
    LogConfig config = LogContext.getInstance().getConfig();
    // Once a config is installed, it decides even if debugMode is true.
    if (config != null ? config.isDebug() : CommonVars.debugMode) {
      println(Log.DEBUG, tag, module, msg);
    }
  }

  public static void w(String tag, String module, String msg) {
    println(Log.WARN, tag, module, msg);
  }

  public static void e(String tag, String module, String msg, String gameId) {
    println(Log.ERROR, tag, module, msg + " game_id=" + gameId);
  }

  public static void e(String tag, String module, int errorCode, String msg, String gameId) {
    println(Log.ERROR, tag, module, "code=" + errorCode + " " + msg + " game_id=" + gameId);
  }

  public static void trace(String tag, String module, String event, String msg, boolean realTime,
      String gameId) {
    println(Log.INFO, tag, module, line("trace", event, msg, realTime, gameId));
  }

  public static void stat(String tag, String module, String event, String msg, boolean realTime,
      String gameId) {
    println(Log.INFO, tag, module, line("stat", event, msg, realTime, gameId));
  }

  public static void markSuccess(String action, String gameId) {
    println(Log.INFO, TAG, MARK_MODULE, action + " success game_id=" + gameId);
  }

  public static void markFail(String action, String reason, String gameId) {
    println(Log.WARN, TAG, MARK_MODULE, action + " fail " + reason + " game_id=" + gameId);
  }

  public static void markError(String action, String reason, String gameId) {
    println(Log.ERROR, TAG, MARK_MODULE, action + " error " + reason + " game_id=" + gameId);
  }

  private static String line(String kind, String event, String msg, boolean realTime,
      String gameId) {
    // For stat with event "start", msg "userdata=x", realTime false and game id "42", this gives
    // "stat start userdata=x realtime=false game_id=42".
    return kind + " " + event + " " + msg + " realtime=" + realTime + " game_id=" + gameId;
  }

  private static void println(int priority, String tag, String module, String msg) {
    // String.valueOf writes a null message as the text "null".
    Log.println(priority, module + "." + tag, String.valueOf(msg));
  }
}

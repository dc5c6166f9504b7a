/*
 * Process-wide singleton that holds logging dependencies. These are a SystemProxy supplying app
 * and device details plus the Context, a LogConfig, and a folder name used to build the internal
 * and external log paths. It also exposes shared single-thread executors for network and file work
 * and a shared log encoder. setSystemProxy must be called before either path getter, because both
 * dereference the proxy.
 */
package cn.uc.paysdk.log;

import android.content.Context;
import android.text.TextUtils;

import cn.uc.paysdk.log.encoder.M9LogEncoder;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class LogContext {

  /**
   * Each executor has one worker thread, so its tasks run one at a time in submission order.
   */
  public static final Executor NETWORK_EXECUTOR = Executors.newSingleThreadExecutor();
  public static final Executor FILE_EXECUTOR = Executors.newSingleThreadExecutor();

  public static boolean sIsUploadSuccess = false;
  public static final String CORE_LOGS_FOLDER_NAME = "logs";
  public static final String SHELL_LOGS_FOLDER_NAME = "shell_logs";

  public static final LogEncoder M9_LOG_ENCODER = new M9LogEncoder();

  private SystemProxy systemProxy;
  private LogConfig config;
  private String logFolderName = CORE_LOGS_FOLDER_NAME;

  public interface SystemProxy {

    String getAppName();

    String getAppKey();

    String getGameId();

    String getChannel();

    String getSdkVersion();

    String getAppVersion();

    String getOsVersion();

    String getModel();

    String getBrand();

    String getImei();

    String getDeviceId();

    String getUserAgent();

    String getNetworkType();

    String getLocale();

    String getCpuAbi();

    String getScreenSize();

    String getProcessName();

    String getSignature();

    String getPackageName();

    long getUptime();

    long getCurrentTime();

    Context getContext();
  }

  private static class SingletonHolder {

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates the instance exactly once.
     */
    private static final LogContext instance = new LogContext();
  }

  private LogContext() {
  }

  public static final LogContext getInstance() {
    return SingletonHolder.instance;
  }

  public void setLogFolderName(String folderName) {
    // A null or empty name is ignored and the previous name (initially "logs") is kept.
    if (!TextUtils.isEmpty(folderName)) {
      logFolderName = folderName;
    }
  }

  public String getExternalLogPath() {
    File external = systemProxy.getContext().getExternalFilesDir(null);
    // Returns null when getExternalFilesDir yields null; otherwise it returns the folder name
    // appended to that directory, for example "<external>/logs".
    return external != null ? (external.getAbsolutePath() + File.separator + logFolderName) : null;
  }

  public String getInternalLogPath() {
    File internal = systemProxy.getContext().getFilesDir();
    return internal == null ? null : internal.getAbsolutePath() + File.separator + logFolderName;
  }

  public SystemProxy getSystemProxy() {
    return systemProxy;
  }

  public void setSystemProxy(SystemProxy sysProxy) {
    this.systemProxy = sysProxy;
  }

  public LogConfig getConfig() {
    return config;
  }

  public void setLogConfig(LogConfig logConfig) {
    this.config = logConfig;
  }
}

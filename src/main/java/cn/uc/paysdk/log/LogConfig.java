/*
 * Persists logging settings in the private SharedPreferences file "logconfig". Each getter reads
 * its key and falls back to the matching DEFAULT_ constant. Each setter writes one key through a
 * synchronous commit, with no range check. isDebug combines three sources in order: a global flag,
 * the stored preference, and a marker in a file on external storage.
 */
package cn.uc.paysdk.log;

import android.content.Context;
import android.content.SharedPreferences;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.security.StreamUtil;
import cn.uc.paysdk.config.SdkConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class LogConfig {
  //外部存储空间限制 默认1M
  public static final int DEFAULT_EXTERNAL_STORAGE_LIMIT = 1 * 1024 * 1024;
  //内部存储空间限制 默认1M
  public static final int DEFAULT_INTERNAL_STORAGE_LIMIT = 1 * 1024 * 1024;
  //上传Log等级 默认3
  public static final int DEFAULT_UPLOAD_LEVEL = 3;
  //Log文件最大 默认2048
  public static final int DEFAULT_MAX_LOG_FILE_SIZE = 2 * 1024;
  //Log最长保存 默认7天
  public static final int DEFAULT_MAX_STORAGE_DAYS = 7;
  //Action Log文件最大条数 默认0
  public static final int DEFAULT_MAX_LOG_COUNT = 0;
  //Log文件最多数量 默认200个
  public static final int DEFAULT_MAX_LOG_FILE_NUMBER = 200;
  
  /**
   * Used for every read and write; no setting is cached in a field.
   */
  private final Context context;

  /**
   * Also used as the file name that enableDebugFromFile looks for in the external files directory.
   */
  private static final String PREFS_NAME = "logconfig";
  private static final String KEY_EXTERNAL_STORAGE_LIMIT = "externalStorageLimit";
  private static final String KEY_INTERNAL_STORAGE_LIMIT = "internalStorageLimit";
  private static final String KEY_IS_DEBUG = "isDebug";
  private static final String KEY_UPLOAD_LEVEL = "uploadLevel";
  private static final String KEY_MAX_LOG_FILE_SIZE = "maxLogFileSize";
  private static final String KEY_MAX_STORAGE_DAYS = "maxStorageDays";
  private static final String KEY_MAX_LOG_COUNT_OF_ACTION_LOG_FILE = "maxLogCountOfActionLogFile";
  private static final String KEY_MAX_LOG_FILE_NUMBER = "maxLogFileNumber";
  /**
   * Fixed from SdkConfig.DEBUG when the class initialises, and used when no debug preference has
   * been stored.
   */
  public static final boolean DEFAULT_IS_DEBUG = SdkConfig.DEBUG;

  public LogConfig(Context context) {
    this.context = context;
  }

  public int getExternalStorageLimit() {
    SharedPreferences prefs = context.getSharedPreferences(LogConfig.PREFS_NAME, Context.MODE_PRIVATE);
    // The value is in bytes per the setter's note; the default of 1 MB is 1,048,576.
    return prefs.getInt(LogConfig.KEY_EXTERNAL_STORAGE_LIMIT, LogConfig.DEFAULT_EXTERNAL_STORAGE_LIMIT);
  }

  /**
   * 外部存储空间限制
   * 
   * @param memoryLimit Byte
   */
  public void setExternalStorageLimit(int memoryLimit) {
    SharedPreferences.Editor prefs = context.getSharedPreferences(LogConfig.PREFS_NAME, Context.MODE_PRIVATE)
        .edit();
    prefs.putInt(LogConfig.KEY_EXTERNAL_STORAGE_LIMIT, memoryLimit);
    // commit blocks until the write finishes; its boolean result is ignored.
    prefs.commit();
  }

  public int getInternalStorageLimit() {
    SharedPreferences prefs = context.getSharedPreferences(LogConfig.PREFS_NAME, Context.MODE_PRIVATE);
    return prefs.getInt(LogConfig.KEY_INTERNAL_STORAGE_LIMIT, LogConfig.DEFAULT_INTERNAL_STORAGE_LIMIT);
  }

  /**
   * 内部存储空间限制
   * 
   * @param memoryLimit Byte
   */
  public void setInternalStorageLimit(int memoryLimit) {
    SharedPreferences.Editor prefs = context.getSharedPreferences(LogConfig.PREFS_NAME, Context.MODE_PRIVATE)
        .edit();
    prefs.putInt(LogConfig.KEY_INTERNAL_STORAGE_LIMIT, memoryLimit);
    prefs.commit();
  }

  public boolean isDebug() {
    // A true CommonVars.debugMode short-circuits everything else. Otherwise the stored flag or its
    // default is checked, and the external file is read only when that is false.
    if (CommonVars.debugMode) return true;
    SharedPreferences prefs = context.getSharedPreferences(LogConfig.PREFS_NAME, Context.MODE_PRIVATE);
    return prefs.getBoolean(LogConfig.KEY_IS_DEBUG, LogConfig.DEFAULT_IS_DEBUG) || enableDebugFromFile(context, LogConfig.PREFS_NAME);
  }
  
  /**
   * Returns false when the external files directory is null or missing, when the file is absent,
   * or when any exception occurs.
   */
  private boolean enableDebugFromFile(Context context, String name) {
		boolean ret = false;
		File sdPath = context.getExternalFilesDir(null);
		if (sdPath == null || !sdPath.exists())
			return ret;

		String fullPath = sdPath.getPath() + File.separator + name;
		InputStream stream = null;
		try {
			stream = new FileInputStream(fullPath);
			// Only the first 100 bytes are searched. For a 250-byte file, a "debug=true" that
			// starts after byte 100 is not found.
			int len = stream.available();
			if (len > 0) { // 读取文件前100字节，找到debug=true 标志打开
				len = len > 100 ? 100 : len;
				byte[] buffer = new byte[len];
				stream.read(buffer);
				if (new String(buffer, "UTF-8").contains("debug=true")){
					ret = true;
					// Sets the global flag, so later isDebug calls return true without touching
					// the preferences or the file.
					CommonVars.debugMode = true;
				}
			}
		} catch (Exception e) {
		} finally {
			StreamUtil.close(stream);
		}

		return ret;
	}

  /**
   * Storing false does not switch off debug mode if CommonVars.debugMode or the file marker
   * already enables it.
   */
  public void setDebug(boolean isDebug) {
    SharedPreferences.Editor prefs = context.getSharedPreferences(LogConfig.PREFS_NAME, Context.MODE_PRIVATE)
        .edit();
    prefs.putBoolean(LogConfig.KEY_IS_DEBUG, isDebug);
    prefs.commit();
  }

  public int getUploadLevel() {
    SharedPreferences prefs = context.getSharedPreferences(LogConfig.PREFS_NAME, Context.MODE_PRIVATE);
    // Defaults to 3; any int stored by setUploadLevel is returned as is.
    return prefs.getInt(LogConfig.KEY_UPLOAD_LEVEL, LogConfig.DEFAULT_UPLOAD_LEVEL);
  }

  public void setUploadLevel(int level) {
    SharedPreferences.Editor prefs = context.getSharedPreferences(LogConfig.PREFS_NAME, Context.MODE_PRIVATE)
        .edit();
    prefs.putInt(LogConfig.KEY_UPLOAD_LEVEL, level);
    prefs.commit();
  }

  /**
   * 获取Log文件最大大小
   */
  public int getMaxLogFileSize() {
    SharedPreferences prefs = context.getSharedPreferences(LogConfig.PREFS_NAME, Context.MODE_PRIVATE);
    // Defaults to 2048 until setMaxLogFileSize stores another value.
    return prefs.getInt(LogConfig.KEY_MAX_LOG_FILE_SIZE, LogConfig.DEFAULT_MAX_LOG_FILE_SIZE);
  }

  /**
   * 设置Log文件最大大小
   */
  public void setMaxLogFileSize(int maxLogFileSize) {
    SharedPreferences.Editor prefs = context.getSharedPreferences(LogConfig.PREFS_NAME, Context.MODE_PRIVATE)
        .edit();
    prefs.putInt(LogConfig.KEY_MAX_LOG_FILE_SIZE, maxLogFileSize);
    prefs.commit();
  }

  /**
   * 获取已存储Log最大存储天数
   */
  public int getMaxStorageDays() {
    SharedPreferences prefs = context.getSharedPreferences(LogConfig.PREFS_NAME, Context.MODE_PRIVATE);
    // Defaults to 7 days.
    return prefs.getInt(LogConfig.KEY_MAX_STORAGE_DAYS, LogConfig.DEFAULT_MAX_STORAGE_DAYS);
  }

  /**
   * The max stored days of logs.
   * 
   * @param maxStorageDate max storage days
   */
  public void setMaxStorageDays(int maxStorageDate) {
    SharedPreferences.Editor prefs = context.getSharedPreferences(LogConfig.PREFS_NAME, Context.MODE_PRIVATE)
        .edit();
    prefs.putInt(LogConfig.KEY_MAX_STORAGE_DAYS, maxStorageDate);
    prefs.commit();
  }

  /**
   * 获取Action Log文件最大的Log条数
   */
  public int getMaxLogCountOfActionLogFile() {
    SharedPreferences prefs = context.getSharedPreferences(LogConfig.PREFS_NAME, Context.MODE_PRIVATE);
    // Defaults to 0 until a count is stored.
    return prefs.getInt(LogConfig.KEY_MAX_LOG_COUNT_OF_ACTION_LOG_FILE, LogConfig.DEFAULT_MAX_LOG_COUNT);
  }

  /**
   * 设置Action Log文件最大的Log条数
   */
  public void setMaxLogCountOfActionLogFile(int maxLogCountOfActionLogFile) {
    SharedPreferences.Editor prefs = context.getSharedPreferences(LogConfig.PREFS_NAME, Context.MODE_PRIVATE)
        .edit();
    prefs.putInt(LogConfig.KEY_MAX_LOG_COUNT_OF_ACTION_LOG_FILE, maxLogCountOfActionLogFile);
    prefs.commit();
  }

  /**
   * 获取Log文件最大数量
   */
  public int getMaxLogFileNumber() {
    SharedPreferences prefs = context.getSharedPreferences(LogConfig.PREFS_NAME, Context.MODE_PRIVATE);
    // Defaults to 200 files.
    return prefs.getInt(LogConfig.KEY_MAX_LOG_FILE_NUMBER, LogConfig.DEFAULT_MAX_LOG_FILE_NUMBER);
  }

  /**
   * 设置Log文件最大数量
   */
  public void setMaxLogFileNumber(int maxFileNumber) {
    SharedPreferences.Editor prefs = context.getSharedPreferences(LogConfig.PREFS_NAME, Context.MODE_PRIVATE)
        .edit();
    prefs.putInt(LogConfig.KEY_MAX_LOG_FILE_NUMBER, maxFileNumber);
    prefs.commit();
  }

}

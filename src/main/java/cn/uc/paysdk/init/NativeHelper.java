/*
 * Extracts a native library from the app's assets to a path from NativeApi, loads it once per
 * process, then calls NativeApi.Initialize and reports the result through Logger. The static
 * sIsLoadNative flag is set only after a successful load, so extraction and System.load repeat
 * until one succeeds; later calls go straight to Initialize. The result is Initialize's code (0
 * success, -1 to -4 specific failures), or STATUS_FAILED when extraction fails or anything throws.
 */
package cn.uc.paysdk.init;

import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.utils.NativeApi;
import cn.uc.paysdk.log.Logger;

import java.io.File;

/**
 * Native库操作辅助类
 * 
 */
public class NativeHelper {

    /**
     * 未知状态
     */
    public static final int STATUS_UNKNOWN = 0;

    /**
     * 失败状态
     */
    public static final int STATUS_FAILED = 1;

    private static final String TAG = "NativeHelper";

    // 用于加载Native库
    private static boolean sIsLoadNative = false;

    /**
     * 构造函数
     */
    private NativeHelper() {
    }

    /**
     * 初始化Native模块
     * 
     * @param act
     *            请求Context
     * @param data
     *            初始化参数
     * @return 初始化结果
     */
	public static int initNative(Context act, Bundle data) {
		try {
			// 安全机制:判断是否Native是否加载,只加载一次
			int n_init_result = STATUS_FAILED;
			ShellLog.info(TAG, "sIsLoadNative=" + sIsLoadNative);

			// sSoLibPath is the extraction target and sEmbedPath the asset source.
			String sSoLibPath = NativeApi.getSoFullPath(act);
			String sEmbedPath = NativeApi.getLoadSDKPath();

			// delete file when file size is error
			File fSofile = new File(sSoLibPath);
			// An existing zero-byte file is deleted before extraction; non-empty files are left as
			// they are.
			if (fSofile.exists()) {
				long length = fSofile.length();
				if (length < 1) {
					fSofile.delete();
				}
			}

			if (!sIsLoadNative) {
				// Runs only while the library is not loaded in this process.
				boolean release_result = NativeApi.copyFileFromAssets(act,
						sEmbedPath, sSoLibPath);

				if (release_result) { // soLib release complete,then try to Load
										// soLib
					System.load(sSoLibPath); // maybe throw Exception:So文件加载失败
					// Set only after System.load returns; if loading throws, the outer catch
					// returns STATUS_FAILED and the next call tries again.
					sIsLoadNative = true;
				} else {
					// n_init_result is still STATUS_FAILED (1) here.
					return n_init_result; // return failed
				}
			}
			n_init_result = NativeApi.Initialize(act, data, act.getAssets(), act
					.getFilesDir().getAbsolutePath());
			// Codes outside -4 to 0 match no case, so they get no fail or success mark.
			switch (n_init_result) {
			case -1:
				Logger.markFail("init",
						"init.pay_png_not_found", CommonVars.GAME_ID);
				break;
			case -2:
				Logger.markFail("init",
						"init.init_decoder_error", CommonVars.GAME_ID);
				break;
			case -3:
				Logger.markFail("init",
						"init.init_data_invalid_error", CommonVars.GAME_ID);
				break;
			case -4:
				Logger.markFail("init",
						"init.init_format_invalid_error", CommonVars.GAME_ID);
				break;
			case 0:
				Logger.markSuccess("init.load_png_and_decode_successful", CommonVars.GAME_ID);
				break;
			}
			// Any nonzero code, listed or not, reports version=0; only 0 reports version=1.
			if (n_init_result != 0) {
				ShellLog.warn(TAG, "初始化动态库失败!");
				// stat
				Logger.stat(TAG, "Shell", "PayPngVer",
						"version=" + 0, true, CommonVars.GAME_ID);
			} else {
				ShellLog.warn(TAG, "初始化动态库完成!");
				// stat
				Logger.stat(TAG, "Shell", "PayPngVer",
						"version=" + 1, true, CommonVars.GAME_ID);
			}

			return n_init_result;
		} catch(Throwable e){
			e.printStackTrace();
		} 
		// Reached only after a Throwable.
		return STATUS_FAILED;
	}

}

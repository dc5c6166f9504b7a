/*
 * Device and app helpers: a channel id from an asset file, a persisted launch counter, and device
 * identifiers from system services.
 */
package meltavex.utils.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class CommonTool {

	private static final String TAG = "SDKUtilAction";
	//包内渠道号文件
	private static final String CHANNEL_FILE = "channel.txt";

	/**
	 * 从 assets/channel.txt 读取渠道号，读取失败为 0
	 */
	public static int getChannelID(Context context) {
		// Only the first line is read and trimmed, so "42\n" gives 42. A missing file, an empty
		// file or a non-number lands in the catch and gives 0.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CHANNEL_FILE), "UTF-8"))) {
			return Integer.parseInt(reader.readLine().trim());
		} catch (Exception e) {
			Log.e(TAG, "读取渠道号失败:" + e);
			return 0;
		}
	}

	/**
	 * 启动次数加一并返回
	 */
	public static long getLaunchCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE);
		// The first launch reads the default 0 and stores 1. commit writes before the count is
		// returned, so each call raises the stored count by one.
		long count = sp.getLong("launchCount", 0) + 1;
		sp.edit().putLong("launchCount", count).commit();
		return count;
	}

	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceMode(Context context) {
		// Ignores the context and returns the Build model name.
		return Build.MODEL;
	}

	public static String getWifiMac(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return tm.getDeviceId();
		} catch (SecurityException e) {
			//没有 READ_PHONE_STATE 权限
			return "";
		}
	}
}

/*
 * Builds the platform integrations named in a JSON configuration and forwards Android activity
 * callbacks to them. init parses the JSON into platform ids mapped to per-platform settings. It
 * resolves each id to a class name through platformClasses, creates the class through its Context
 * constructor, stores it in the static platforms map and passes it its settings. The lifecycle
 * methods iterate that map, so they reach only platforms that init registered.
 */
package meltavex.utils.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import meltavex.utils.sdk.platform.Platform;
import meltavex.utils.sdk.tools.Hashon;

public class SDKUtilAction {

	public static final String TAG = "SDKUtilAction";
	/**
	 * Set by the constructor, not lazily, so getInstance returns null until some SDKUtilAction or
	 * subclass has been constructed, and afterwards the most recently constructed one.
	 */
	private static SDKUtilAction instance;
	@SuppressLint("UseSparseArrays")
	protected static HashMap<Integer, Platform> platforms = new HashMap<Integer, Platform>();
	/**
	 * Joined with a platformClasses value to form the class name, e.g. id 24 gives
	 * meltavex.utils.sdk.platform.qq.QQPlatform.
	 */
	public static String BasePlatformPath = "meltavex.utils.sdk.platform.";

	/**
	 * Last platform init built in its loop; with several ids configured, HashMap iteration order
	 * decides which one this is.
	 */
	protected Platform curPlatform;

	protected Context context;

	protected String sdkKey;

	@SuppressLint("UseSparseArrays")
	protected HashMap<Integer, String> platformClasses = new HashMap<Integer, String>() {
		{
			put(24, "qq.QQPlatform");
			put(22, "wechat.WechatPlatform");
			put(50, "alipay.AliPayPlatform");
			put(54, "jpush.JPushPlatform");
			put(55, "jinli.JinLiPlatform");
			put(56, "anzhi.AnZhiPlatform");
			put(58, "mi.XiaoMiPlatform");
			put(59, "wandoujia.WanDouJiaPlatform");
			put(60, "qihoo.QihooPlatform");
			put(61, "yyb.YSDKPlatform");
			put(62, "huawei.NewHUAWEIPlatform");
			put(63, "uc.UCPlatform");
			put(64, "oppo.OPPOPlatform");
			put(65, "lenovo.LENOVOPlatform");
			put(66, "lenovo_api.LENOVO_Api_Platform");
			put(67, "meizu.MeizuPlatform");
			put(68, "alipaynew.AliPayNewPlatform");
			put(70, "coolpad.NewCoolPadPlatform");
			put(75, "yyh.YingYongHuiPlatform");
			put(77, "vivo.VIVOPlatform");
			put(78, "samsung.SamSungPlatform");
			put(79, "dlw.DangLeWangPlatform");
			put(83, "sogou.SoGouPlatform");
			put(85, "baidu.DuNiangPlatform");
			put(97, "hplay.HPlayPlatform");
			put(91, "xunYo.ChengDuXunYo");
			put(92, "nubia.NubiaPlatform");
			put(101, "Wifi_Universal.MasterKeyPlatform");
			put(102, "TTVoice.TTVoicePlatform");
			put(103, "vivo.VIVODSPlatform");
			put(104, "WZJY.XAreaPlatform");
			put(105, "hanFeng.HanFengPlatform");
			put(106, "uc_single.UCSinglePlatform");

			//海外部分
			put(1002, "multi_language.MultiPlatform");
			put(1001, "oppoAbroad.OPPOAbroadPlatform");
		}
	};

	protected SDKUtilAction() {
		instance = this;
	}

	public static SDKUtilAction getInstance() {
		return instance;
	}

	protected void init(Context context, String sdkkey, String extend_datas)
			throws ClassNotFoundException {
		this.context = context;
		sdkKey = sdkkey;
		log("------------sdk util init 1");
		log("------------sdk util init 2");
		Hashon hashon = new Hashon();

		HashMap<String, Object> allPlatform = hashon.fromJson(extend_datas);

		log(platformClasses.values().toString());
		for (Map.Entry<String, Object> platformEntry : allPlatform.entrySet()) {

			// A non-numeric key throws NumberFormatException outside both try blocks, so init
			// stops and entries not yet visited are never built.
			int platformid = Integer.parseInt(platformEntry.getKey());
			String classPath = platformClasses.get(platformid);

			log("平台ID：" + platformid + "  classPath:" + BasePlatformPath +  platformClasses.get(platformid));
			if (classPath == null) {
				continue;
			}
			Class<?> clazz = null;
			// Any failure to load the class is swallowed, leaving clazz null so the entry is
			// skipped below.
			try {
				clazz = Class.forName(BasePlatformPath +  platformClasses.get(platformid));
				log("className:"+clazz.getName());
			} catch (Exception e1) {
				
			}
			if (clazz == null)
				continue;
			try {
				
				log("------------sdk util init 3,C:"+clazz.getName());
				// Each platform class must declare a constructor taking exactly a Context;
				// setAccessible allows a non-public one.
				Constructor<?> ct = clazz
						.getDeclaredConstructor(Context.class);
				ct.setAccessible(true);
				Platform platform = (Platform) ct
						.newInstance(this.context);
				// Registered before initDevInfo, so if the settings cast or initDevInfo throws,
				// the platform stays in platforms and gets lifecycle calls but does not become
				// curPlatform.
				platforms.put(platformid, platform);
				log("保存的平台："+platform.name());
				platform.initDevInfo((HashMap<String, Object>) platformEntry.getValue());
				curPlatform=platform;
				log("------------sdk Class is " +platformid +"****"+clazz.getName());
			} catch (Exception e) {
				log(e.getMessage());
				e.printStackTrace();
			}
			
			
		}
		log("------------sdk util init 4"+platforms.values().toString());
	}
	
	/**
	 * Passes settings again to a platform init already registered; unknown ids are ignored.
	 */
	private void setPlatformDevInfo(int pid,HashMap<String, Object> devInfo){
		Platform temp=platforms.get(pid);
		if(temp!=null){
			temp.initDevInfo(devInfo);
		}
	}

	public void log(String str) {
		// String.valueOf turns a null message, such as a null getMessage() logged by init's catch,
		// into the text "null".
		android.util.Log.d(TAG, String.valueOf(str));
	}
	
	/**
	 * Null when the id was not configured or its platform failed to build.
	 */
	public Platform getPlatform(int platformId) {
		return platforms.get(platformId);
	}

	public void onNewIntent(Intent intent) {
		// Like the forwarders below, calls every registered platform in HashMap order; an
		// exception from one stops the loop, so later platforms miss the call.
		for (Platform p : platforms.values()) {
			p.onNewIntent(intent);
		}
	}

	public void onResume() {
		for (Platform p : platforms.values()) {
			p.onResume();
		}
	}

	public void onPause() {
		for (Platform p : platforms.values()) {
			p.onPause();
		}
	}

	public void onStart() {
		for (Platform p : platforms.values()) {
			p.onStart();
		}
	}

	public void onStop() {
		for (Platform p : platforms.values()) {
			p.onStop();
		}
	}

	public void onDestroy() {
		for (Platform p : platforms.values()) {
			p.onDestroy();
		}
	}

	public void onReStart() {
		for (Platform p : platforms.values()) {
			p.onReStart();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (Platform p : platforms.values()) {
			p.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onBackPressed() {
		for (Platform p : platforms.values()) {
			p.onBackPressed();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		for (Platform p : platforms.values()) {
			p.onConfigurationChanged(newConfig);
		}
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		for (Platform p : platforms.values()) {
			p.onRestoreInstanceState(savedInstanceState);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		for (Platform p : platforms.values()) {
			p.onSaveInstanceState(outState);
		}
	}

	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		for (Platform p : platforms.values()) {
			p.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		for (Platform p : platforms.values()) {
			p.onWindowFocusChanged(hasFocus);
		}
	}

	/**
	 * Null if init has not run or built no platform.
	 */
	public Platform getcurPlatform() {
		return curPlatform;
	}
}

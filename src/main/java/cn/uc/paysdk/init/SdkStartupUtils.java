/*
 * Prepares the SDK's on-disk files at startup and supplies small helpers for launch intents.
 * prepareSdkFiles first copies the bundled assets entry.xml to a temporary file and parses its
 * plugin version into CommonVars.SDK_VERSION. It then compares that value with the version read
 * from the extracted files/UCPaySDK/jars/entry.xml and removes stale extracted content. The
 * remaining helpers check free internal storage and validate required intent extras. They also
 * turn an "&"-separated key=value pay string into intent extras.
 */
package cn.uc.paysdk.init;

import android.content.Context;
import android.content.Intent;
import android.os.StatFs;
import android.text.TextUtils;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.security.StreamUtil;
import cn.uc.paysdk.common.utils.FileUtil;
import cn.uc.paysdk.common.utils.NativeApi;
import cn.uc.paysdk.common.utils.VersionUtil;
import cn.uc.paysdk.log.Logger;
import cn.uc.paysdk.xml.EntryXmlParser;
import cn.uc.paysdk.upgrade.UpgradeController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class SdkStartupUtils {
	private static final String TAG = "Utils";
	private static final String PAY_IMAGE_PATH = "images/pay.png";

	private SdkStartupUtils() {
	}

	public static void prepareSdkFiles(final Context context) {
		// Must run before the comparison below, because that comparison reads
		// CommonVars.SDK_VERSION and this call may overwrite it.
		updateSdkVersion(context);
		final String mFilesSDKFolder = context.getFilesDir().getAbsolutePath()
				+ File.separator + "UCPaySDK";
		// entry xml路径
		final String appXml = mFilesSDKFolder + File.separator
				+ "jars" + File.separator + "entry.xml";
		// 删除多余图片资源
		final String imageUrl = context.getFilesDir().getAbsolutePath()
				+ File.separator + PAY_IMAGE_PATH;
		// Removes a leftover image at files/images/pay.png; if the file is absent, nothing
		// happens.
		final File image = new File(imageUrl);
		if (image.exists()) {
			image.delete();
		}

		String appDataVer = UpgradeController.readVersion(appXml);
		// An empty or null extracted version removes only the native library path, while the
		// UCPaySDK folder is kept.
		if (TextUtils.isEmpty(appDataVer)) {
			String path = NativeApi.getSoFullPath(context);
			UpgradeController.deleteRecursively(path);
		} else {
			// 对比assets中插件和/data/data/目录下存在的插件版本
			if (VersionUtil.versionCompare(CommonVars.SDK_VERSION, appDataVer) > 0) {
				// 删除插件目录
				UpgradeController.deleteRecursively(mFilesSDKFolder);

				String path = NativeApi.getSoFullPath(context);
				UpgradeController.deleteRecursively(path);
			}
		}
	}

	/**
	 * 修改CommonVars.SDK_VERSION为assets中entry.xml的原始版本
	 */
	private static void updateSdkVersion(final Context context) {
		// Any exception leaves SDK_VERSION unchanged and is only logged.
		try {
			String ASSETS_TEMP_XML = context.getFilesDir().getAbsolutePath()
					+ File.separator 
					+ "AssetsTemp"
					+ File.separator + "entry.xml";
			// Parsing happens only after a successful copy, and an empty plugin version keeps the
			// existing value.
			if(releaseAssetsTempXml(context, ASSETS_TEMP_XML)){
				EntryXmlParser parser = new EntryXmlParser();
				parser.parse(ASSETS_TEMP_XML);
				String originPluginVer = parser.getPluginVersion();
				if(!TextUtils.isEmpty(originPluginVer)){
					CommonVars.SDK_VERSION = originPluginVer;
				}
			}
			
			// Runs whether or not the copy succeeded, but it is skipped if parsing throws.
			FileUtil.delete(ASSETS_TEMP_XML);
		} catch (Exception e) {
			ShellLog.error("updateSdkVersion", "读取原始版本失败");
		}
	}
	
	/**
	 * Copies assets UCPaySDK/jars/entry.xml to xmlPath and returns false when space is short, on
	 * an IOException, or on a RuntimeException.
	 */
	private static boolean releaseAssetsTempXml(final Context ctx, String xmlPath) {
		ShellLog.info("releaseAssetsTempXml", "==releaseAssetsTempXml==");
		boolean success = true;

		// Needs strictly more than 1 MB free in internal storage.
		if (hasEnoughSpace(ctx, 1)) {
			InputStream is = null;
			FileOutputStream fos = null;
			byte[] buffer = new byte[1024];
			try {
				String jarAssetPath = "UCPaySDK" + File.separator
						+ "jars";
				is = ctx.getAssets().open(jarAssetPath + File.separator + "entry.xml");

				File outputFile = new File(xmlPath);
				// Creates missing parent directories and replaces any existing file, so each call
				// starts from a fresh copy.
				if (!outputFile.getParentFile().exists()) {
					outputFile.getParentFile().mkdirs();
				}
				if (outputFile.exists()) {
					outputFile.delete();
				}
				outputFile.createNewFile();

				fos = new FileOutputStream(outputFile);
				int size = 0;
				while ((size = is.read(buffer)) > 0) {
					fos.write(buffer, 0, size);
				}
				// These closes cover the normal path; the finally block closes both streams again
				// for the exceptional paths.
				is.close();
				fos.close();
			} catch (IOException e) {
				Logger.markError(
						"init",
						"init.module_xml_parse_error",
						CommonVars.GAME_ID);
				ShellLog.error(
						"releaseAssetsTempXml",
						"读取Assets目录entry.xml配置文件失败!");
				success = false;
			} catch (RuntimeException ex) {
				Logger.markError(
						"init",
						"init.module_xml_parse_error",
						CommonVars.GAME_ID);
				ex.printStackTrace();
				success = false;
			} finally {
				StreamUtil.close(is);
				StreamUtil.close(fos);
			}
		} else {
			Logger.markError(
					"init",
					"init.module_no_space",
					CommonVars.GAME_ID);
			ShellLog.warn(
					"releaseAssetsTempXml",
					"内存不足，读取Assets目录entry.xml配置文件失败!");
			success = false;
		}
		return success;
	}

	/**
	 * Whether has enough space.
	 * 
	 * @return Whether has enough space.
	 */
	public static boolean hasEnoughSpace(Context context, int sizeMb) {
		boolean ishasSpace = false;
		// The comparison is strict, so exactly 1.0 MB available with sizeMb 1 returns false.
		if (getAvailableSpaceMb(context) > sizeMb) {
			ishasSpace = true;
		}
		return ishasSpace;
	}

	/**
	 * Get available space the app can use.
	 * 
	 * @return Available space.
	 */
	private static double getAvailableSpaceMb(Context context) {
		String path = context.getFilesDir().getPath();
		StatFs statFs = new StatFs(path);
		// Multiplies in long before dividing. For example, 512 available blocks × 4096 bytes =
		// 2,097,152 bytes, which gives 2.0 MB.
		long blockSize = statFs.getBlockSize();
		long blocks = statFs.getAvailableBlocks();
		double availableSpare = (blocks * blockSize) / 1024d / 1024d;
		return availableSpare;
	}
	
	/**
	 * 判断是否包含key，返回第一个缺失或为空的参数名
	 */
	public static String checkRequiredParams(Intent intent, String statBasic,
			List<String> list) {
		// The list is read as flat triples of (extra key, display name, error code). Integer
		// division drops any incomplete tail, so a size of 7 checks 2 triples.
		for (int i = 0; i < list.size() / 3; i++) {
			final String key = list.get(i * 3);
			final String name = list.get(i * 3 + 1);
			final String errorCode = list.get(i * 3 + 2);

			// A missing extra and an empty value both record a failure with that triple's error
			// code and return its name. The method returns null only when every triple passes.
			if (!intent.hasExtra(key)) {
				Logger.markFail(statBasic, errorCode, "");
				return name;
			}

			final String value = intent.getStringExtra(key);
			if (TextUtils.isEmpty(value)) {
				Logger.markFail(statBasic, errorCode, "");
				return name;
			}

			ShellLog.info(TAG, "检查参数是否为空->key:" + key + " name:" + name);
		}
		return null;
	}

	public static void parsePayInfo(String payInfo, Intent intent) {
		if(!TextUtils.isEmpty(payInfo)){
			// Empty segments are skipped, so "a=1&&b=2" yields two parameters.
			final String[] split = payInfo.split("\\&");
			for (String param : split) {
				if (TextUtils.isEmpty(param)) {
					continue;
				}
	
				putPayParam(param, intent);
			}
		}
	}
	
	private static void putPayParam(String param, Intent intent) {
		// The limit of 2 keeps any further "=" in the value, so "attach_info=x=y" stores "x=y".
		// "game_id=" stores an empty string, and a segment without "=" is ignored.
		String[] key_val = param.split("\\=", 2);
		if (key_val.length == 2) {
			// Keys match case-insensitively. order_id, prd_name and order_amt are stored under
			// different extra names, unknown keys are dropped, and a repeated key overwrites the
			// earlier value.
			if (key_val[0].equalsIgnoreCase("game_id")) {
				intent.putExtra("game_id", key_val[1]);
			} else if (key_val[0].equalsIgnoreCase("order_id")) {
				intent.putExtra("cp_order_id", key_val[1]);
			} else if (key_val[0].equalsIgnoreCase("user_id")) {
				intent.putExtra("user_id", key_val[1]);
			} else if (key_val[0].equalsIgnoreCase("prd_name")) {
				try {
					// Only the product name is URL-decoded, so "a%20b+c" becomes "a b c".
					intent.putExtra("product_name",
							URLDecoder.decode(key_val[1], "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (key_val[0].equalsIgnoreCase("order_amt")) {
				intent.putExtra("order_amount", key_val[1]);
			} else if (key_val[0].equalsIgnoreCase("notify_url")) {
				intent.putExtra("notify_url", key_val[1]);
			} else if (key_val[0].equalsIgnoreCase("attach_info")) {
				intent.putExtra("attach_info", key_val[1]);
			}
		}
	}
}

/*
 * Stores a prefix MD5 and a suffix MD5 per key in one private preferences file, each under its own
 * key prefix, and can wipe the whole file. Every access goes through CommonVars.context, so that
 * must be set first. Unsaved keys read as empty strings.
 */
package cn.uc.paysdk.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.uc.paysdk.common.CommonVars;

/**
 * 壳配置: 按关键字保存模块首尾块的MD5, SDK升级后清空
 */
public class ShellConfig {

    private static final String PREFS_NAME = "ucpaysdk_shell";
    private static final String PREFIX_MD5 = "prefix_md5_";
    private static final String SUFFIX_MD5 = "suffix_md5_";

    private static SharedPreferences prefs() {
        return CommonVars.context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
    }

    public static String getPrefixMd5(String key) {
        return prefs().getString(PREFIX_MD5 + key, "");
    }

    public static void savePrefixMd5(String key, String md5) {
        prefs().edit().putString(PREFIX_MD5 + key, md5).commit();
    }

    public static String getSuffixMd5(String key) {
        return prefs().getString(SUFFIX_MD5 + key, "");
    }

    public static void saveSuffixMd5(String key, String md5) {
        prefs().edit().putString(SUFFIX_MD5 + key, md5).commit();
    }

    /**
     * SDK升级后模块已替换, 旧的MD5作废
     */
    public static void onSdkUpgraded() {
        // clear removes the prefix and suffix entries for every key in a single commit.
        prefs().edit().clear().commit();
    }
}

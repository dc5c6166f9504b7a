/*
 * Reads and writes strings by key in one private preferences file. A missing key reads as an empty
 * string, and commit writes each save synchronously before returning.
 */
package cn.uc.paysdk.common;

import android.content.Context;

/**
 * 按SDK版本保存的用户数据
 */
public class SharePreferenceCustom {

    private static final String PREFS_NAME = "ucpaysdk_userdata";

    public static String getUserdata(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(key, "");
    }

    public static void saveUserdata(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(key, value).commit();
    }
}

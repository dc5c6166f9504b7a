/*
 * Reads the SIM operator code (MCC+MNC) from TelephonyManager and classifies such a code against a
 * fixed list of codes.
 */
package cn.uc.paysdk.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;

/**
 * 手机SIM卡信息
 */
public class PhoneInfoUtil {

    /**
     * 中国移动的MCC+MNC
     */
    private static final List<String> CHINA_MOBILE = Arrays.asList("46000",
            "46002", "46004", "46007", "46008");

    /**
     * SIM卡运营商(MCC+MNC)
     */
    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimOperator();
    }

    /**
     * 运营商类型: 1 中国移动, 0 其他
     */
    public static int getOperatorByMnc(String mnc) {
        // Only an exact match counts: "46000" gives 1, while an empty, null or unlisted code gives
        // 0.
        return CHINA_MOBILE.contains(mnc) ? 1 : 0;
    }
}

/*
 * Turns six optional values into a fixed a1=…&a6= string and sends it to Logger as a stat event
 * under the given event ID and game ID.
 */
package cn.uc.paysdk.init;

import android.text.TextUtils;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.log.Logger;

/**
 * 统计上报
 *
 */
public class StatReporter {

    /**
     * Also used as the Logger tag for each report.
     */
    public static final String TAG = "StatLog";

    /**
     * 统计上报
     */
    public synchronized static void report(String eventId, String a1, String a2, String a3, String a4, String a5, String a6) {
        // Every key is always written, and a null or empty value leaves an empty slot. For
        // example, a1 "x" with the rest null gives "a1=x&a2=&a3=&a4=&a5=&a6=". The method is
        // synchronized on the class, so reports are sent one at a time.
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(a1)) {
            sb.append("a1=");
            sb.append(a1);
        } else {
            sb.append("a1=");
            sb.append("");
        }

        if (!TextUtils.isEmpty(a2)) {
            sb.append("&a2=");
            sb.append(a2);
        } else {
            sb.append("&a2=");
            sb.append("");
        }

        if (!TextUtils.isEmpty(a3)) {
            sb.append("&a3=");
            sb.append(a3);
        } else {
            sb.append("&a3=");
            sb.append("");
        }

        if (!TextUtils.isEmpty(a4)) {
            sb.append("&a4=");
            sb.append(a4);
        } else {
            sb.append("&a4=");
            sb.append("");
        }

        if (!TextUtils.isEmpty(a5)) {
            sb.append("&a5=");
            sb.append(a5);
        } else {
            sb.append("&a5=");
            sb.append("");
        }

        if (!TextUtils.isEmpty(a6)) {
            sb.append("&a6=");
            sb.append(a6);
        } else {
            sb.append("&a6=");
            sb.append("");
        }

        // When no game ID is set, the fixed value -9999 is reported.
        String gameid = CommonVars.GAME_ID;
        if (TextUtils.isEmpty(gameid)) {
            gameid = "-9999";
        }
        Logger.stat(TAG, "shell", eventId, sb.toString(), false, gameid);
    }
}

/*
 * Logs the pay flow through Logger, tagging every line with CommonVars.GAME_ID as read at call
 * time. start opens the flow. The pay screen opening is marked as a success or failure under the
 * action "pay.open". The payment itself is marked under "pay".
 */
package cn.uc.paysdk;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.log.Logger;

/**
 * 支付统计
 */
public class PayLog {

    private static final String TAG = "PayLog";

    public static void start() {
        Logger.stat(TAG, "pay", "start", "", false, CommonVars.GAME_ID);
    }

    /**
     * 支付界面打开成功
     */
    public static void openSuc() {
        Logger.markSuccess("pay.open", CommonVars.GAME_ID);
    }

    /**
     * 支付界面打开失败
     */
    public static void openFail(int code, String desc) {
        Logger.markFail("pay.open", "code=" + code + " desc=" + desc,
                CommonVars.GAME_ID);
    }

    public static void paySuc(Response response) {
        // Writes the response data as a stat line before the success mark, so response must not be
        // null.
        Logger.stat(TAG, "pay", "suc", "data=" + response.getData(), false,
                CommonVars.GAME_ID);
        Logger.markSuccess("pay", CommonVars.GAME_ID);
    }

    public static void payFail(SDKError error) {
        Logger.markFail("pay", "code=" + error.getCode() + " desc="
                + error.getMessage(), CommonVars.GAME_ID);
    }
}

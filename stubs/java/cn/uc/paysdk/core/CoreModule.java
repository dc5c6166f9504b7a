// Stand-in for UC's pay core plugin (billing, not to be had): the module that entry.xml names.
// No new version to download; init succeeds; Pay/JsPay answer unpaid unless a test's own call sets paid.
package cn.uc.paysdk.core;

import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

public class CoreModule implements IDispatcher {

    /** onSuccessful的what: 初始化成功 */
    public static final int INIT_SUCCESS = 100;
    /** onSuccessful的what: 支付成功 */
    public static final int PAY_SUCCESS = 101;
    /** onErrorResponse的错误码: 未支付 */
    public static final int PAY_UNPAID = 4105;
    /** onErrorResponse的错误码: 未初始化 */
    public static final int NOT_INITED = 4097;

    private static volatile boolean sPaid = false;

    private Context context;

    /**
     * Only for a test's own call: make Pay/JsPay answer paid.
     */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    @Override
    public void invoke(Commands command, Bundle data, Context ctx,
            SDKCallbackListener listener) {
        switch (command) {
        case CheckAndDownload:
            // 没有新版本
            listener.onSuccessful(0, null);
            break;
        case InitSdk:
            context = ctx;
            listener.onSuccessful(INIT_SUCCESS, null);
            break;
        case JsPay:
            context = ctx;
            pay(data, listener);
            break;
        case Pay:
            if (context == null) {
                listener.onErrorResponse(new SDKError("SDK未初始化", NOT_INITED));
            } else {
                pay(data, listener);
            }
            break;
        case ExitSdk:
            context = null;
            break;
        }
    }

    private void pay(Bundle data, SDKCallbackListener listener) {
        String orderId = data.getString("cp_order_id");
        if (sPaid) {
            listener.onSuccessful(PAY_SUCCESS, new Response(orderId));
        } else {
            listener.onErrorResponse(new SDKError("未支付:" + orderId, PAY_UNPAID));
        }
    }
}

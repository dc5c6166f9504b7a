/*
 * Starts up and runs a payment SDK through static calls, passing work to dispatchers that
 * ModuleManager looks up by command. initSDK and jsPay check their input, set up native code and
 * CommonVars from the intent extras, start Logger, then start a worker thread that runs the
 * upgrade check. The upgrade check leads, through UpgradeCallback or straight away when there is
 * no upgrade dispatcher, to initPlugin, which invokes InitSdk or JsPay and starts SDKService on
 * success. pay needs a loaded Pay dispatcher and sets CommonVars.context, which exitSDK later
 * reads. The shared state is the lazily built sUpgradeCtrl plus static CommonVars fields such as
 * GAME_ID and context.
 */
package cn.uc.paysdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.SharePreferenceCustom;
import cn.uc.paysdk.common.utils.PhoneInfoUtil;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.init.IspHelper;
import cn.uc.paysdk.init.NativeHelper;
import cn.uc.paysdk.init.SdkStartupUtils;
import cn.uc.paysdk.init.ShellLog;
import cn.uc.paysdk.log.Logger;
import cn.uc.paysdk.module.ModuleManager;
import cn.uc.paysdk.service.SDKService;
import cn.uc.paysdk.upgrade.UpgradeController;

/**
 * 产品：支付SDK<br>
 * 描述：SDK核心类<br>
 */
public class SDKCore {
    private static final String TAG = "SDKCore";
    /**
     * Created on first use by checkUpgrade or the jsPay worker, then kept for the process;
     * UpgradeCallback calls it again after an upgrade, and it is already set by the time that
     * callback can run.
     */
    private static UpgradeController sUpgradeCtrl = null;
    private static int sIntegrationMode = 0;

    /**
     * Every member is static, so instances are never created.
     */
    private SDKCore() {

    }

    /**
     * 执行各种支付环境准备工作，可放Application.onCreate()里<br>
     * 
     * @param context
     */
    public static void registerEnvironment(Application context) {
        ShellLog.info(TAG, "registerEnvironment start ...");
        long sTime = System.currentTimeMillis();

        // Operator setup only happens when the operator string is non-empty; otherwise nothing is
        // loaded.
        String mnc = PhoneInfoUtil.getOperator(context);
        if (!TextUtils.isEmpty(mnc)) {
            int ispType = PhoneInfoUtil.getOperatorByMnc(mnc);
            // Only ispType 1 has setup work: it loads the library first, then calls initMm with
            // the application context. Every other value falls through with no action.
            switch (ispType) {
            case 1:
                IspHelper.loadMegjbLibrary();

                IspHelper.initMm(context);
                break;
            default:
                break;
            }
        }

        ShellLog.info(TAG, "registerEnvironment end ...");
        // Elapsed milliseconds between the start and end timestamps; for example, starting at 1000
        // and ending at 1250 traces 250.
        long eTime = System.currentTimeMillis();
        long consumeTime = eTime - sTime;
        Logger.trace("SDKCore", "SDKCore", "registerEnvironment",
                "registerEnvironment time consume=" + consumeTime, false, "");
    }

    /**
     * 回调错误
     * 
     * @param call
     * @param errResp
     */
    private static void notifyError(final SDKCallbackListener call,
            final SDKError errResp) {
        // Unlike reportError, this calls the listener directly, so a null listener or an exception
        // from the callback reaches the caller.
        call.onErrorResponse(errResp);
    }

    /**
     * 初始化SDK<br>
     * 
     * @param context
     *            activity对象
     * @param intent
     *            启动活动对象
     * @param listener
     *            SDK回调
     * @throws SDKError
     *             错误异常
     */
    public static void initSDK(final Activity context, final Intent intent,
            final SDKCallbackListener listener) throws SDKError {
        // ret and errorDesc record a failure for the finally block; ret 0 means no failure is sent
        // to InitLog.fail.
        int ret = 0;
        // Final so the worker thread can capture it; it holds null when the intent carries no
        // extras.
        final Bundle data;
        String errorDesc = "";
        try {
            SdkStartupUtils.prepareSdkFiles(context);
            if (listener == null) {
                // Code 1 marks the missing-listener case for the InitLog.fail call in the finally
                // block.
                ret = 1;
                errorDesc = "listen is null";
                throw new SDKError("\u521d\u59cb\u5316\u56de\u8c03\u76d1\u542c\u4e3a\u7a7a!");
            }

            data = intent.getExtras();
            // With no extras, native and CommonVars setup are skipped and a null bundle goes on to
            // checkUpgrade.
            if (data != null) {
                NativeHelper.initNative(context, data);
                CommonVars.initVars(context, data);

            }

            // Logger is set up before the thread starts, so the Logger calls made on the worker
            // come after it.
            Logger.init("shell_logs");

            // The upgrade check and plugin init run off the calling thread, so initSDK returns
            // before init ends; the listener is told the result later, possibly on another thread.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    checkUpgrade(context, data, false, listener);
                }
            });
            t.start();
        } catch (Exception e) {
            // Code 5 marks a failure while preparing parameters. The message is the fixed prefix
            // plus the exception message when that message is non-empty.
            ret = 5;
            errorDesc = "\u521d\u59cb\u5316\u51c6\u5907\u53c2\u6570\u8fc7\u7a0b\u51fa\u9519:";
            if (!TextUtils.isEmpty(e.getMessage())) {
                errorDesc += e.getMessage();
            }
            // Goes through reportError with code -258, so a null listener is skipped and an
            // exception thrown by the callback is caught.
            reportError(new SDKError(errorDesc, -258), listener);
        } finally {
            // Runs whether the try succeeded or failed, so GAME_ID is still set from the intent
            // after an error.
            if (intent != null) {
                CommonVars.GAME_ID = intent.getStringExtra("game_id");
            }
            //初始化记录状态
            InitLog.start(SharePreferenceCustom.getUserdata(context,
                    CommonVars.SDK_VERSION));
            if (ret > 0 && !TextUtils.isEmpty(errorDesc)) {
                InitLog.fail(SharePreferenceCustom.getUserdata(context,
                        CommonVars.SDK_VERSION), ret, errorDesc);

            }
        }
    }

    /**
     * 检测升级
     * 
     * @param context
     * @param data
     * @param jsPay
     * @param listener
     */
    static void checkUpgrade(final Activity context, final Bundle data,
            final boolean jsPay, final SDKCallbackListener listener) {

        // 检测更新
        if (sUpgradeCtrl == null) {
            // Built lazily with the first activity that reaches here; later calls reuse it.
            sUpgradeCtrl = new UpgradeController(context);
        }
        // Runs on the calling thread, before the dispatcher lookup.
        sUpgradeCtrl.checkUpgrade();

        // Without a core module there is nothing to dispatch to, so init stops with an error and
        // initPlugin is never reached.
        if (ModuleManager.getInstance().getCoreModule() != null) {
            IDispatcher dispatcher = ModuleManager.getInstance().getDispatcher(
                    Commands.CheckAndDownload);
            // A missing upgrade dispatcher is logged as code 5007 and marked as an upgrade
            // failure, but init still goes on, so the upgrade step is optional.
            if (dispatcher == null) {
                ShellLog.warn(TAG, 5007,
                        "\u83b7\u53d6\u68c0\u67e5\u5347\u7ea7\u6a21\u5757\u5931\u8d25");
                Logger.markFail("upgrade", "upgrade.load_module_error",
                        CommonVars.GAME_ID);

                initPlugin(context, data, jsPay, listener);
            } else {

                ShellLog.info(TAG, "\u5f00\u59cb\u8c03\u7528\u68c0\u67e5\u5347\u7ea7\u63a5\u53e3\uff1aCheckAndDownload");
                // UpgradeCallback carries the arguments so that init can go on once the dispatcher
                // reports back.
                dispatcher.invoke(Commands.CheckAndDownload, data, context,
                        new UpgradeCallback(context, data, jsPay, listener));
            }
        } else {
            ShellLog.warn(TAG, 5008, "\u52a0\u8f7d\u6a21\u5757\u5931\u8d25!");
            notifyError(listener, new SDKError("\u52a0\u8f7d\u6a21\u5757\u5931\u8d25!"));
            // Code 6 in InitLog marks a core module that failed to load.
            InitLog.fail(SharePreferenceCustom.getUserdata(context,
                    CommonVars.SDK_VERSION), 6,
                    "\u6838\u5fc3\u63d2\u4ef6\u52a0\u8f7d\u5931\u8d25");
        }
    }

    /**
     * Turns the asynchronous CheckAndDownload result into a call to initPlugin, keeping the
     * activity, the bundle, the js flag and the caller's listener.
     */
    static class UpgradeCallback implements SDKCallbackListener {

        private final Activity activity;
        private final Bundle data;
        private final SDKCallbackListener listener;
        /**
         * Passed on to initPlugin, where true selects the JsPay command instead of InitSdk.
         */
        private final boolean jsInvoke;

        public UpgradeCallback(Activity activity, Bundle data,
                final boolean jsPay, SDKCallbackListener listener) {
            super();
            this.activity = activity;
            this.data = data;
            this.listener = listener;
            this.jsInvoke = jsPay;
        }

        @Override
        public void onSuccessful(int what, Response response) {
            ShellLog.info(TAG, "\u68c0\u67e5\u5347\u7ea7\u6210\u529f!");

            Logger.markSuccess("upgrade", CommonVars.GAME_ID);
            // A what of 1 runs the upgrade controller again and reloads modules before init. Any
            // other success value goes straight to initPlugin with the modules already loaded.
            if (what == 1) {
                sUpgradeCtrl.checkUpgrade();
                // 升级以后init相关文件
                ModuleManager.reload();

                // After the reload, init needs both a loaded ModuleManager and a core module.
                // Otherwise it records code 6 and reports an error without reaching initPlugin.
                if (ModuleManager.getInstance().isLoaded()
                        && ModuleManager.getInstance().getCoreModule() != null) {
                    initPlugin(activity, data, jsInvoke, listener);
                } else {
                    InitLog.fail(SharePreferenceCustom.getUserdata(activity,
                            CommonVars.SDK_VERSION),
                            6, "\u5347\u7ea7\u540e\u52a0\u8f7d\u6838\u5fc3\u6a21\u5757\u5931\u8d25!");
                    notifyError(listener, new SDKError("\u52a0\u8f7d\u6838\u5fc3\u6a21\u5757\u5931\u8d25!"));
                }
            } else {
                initPlugin(activity, data, jsInvoke, listener);
            }
        }

        @Override
        public void onErrorResponse(SDKError error) {
            // A failed upgrade does not stop anything: init goes on with the modules already
            // loaded.
            initPlugin(activity, data, jsInvoke, listener);
        }
    }

    /**
     * 调试开关，测试时可打开!!!
     * 
     * @param debug
     */
    public static void setDebugMode(boolean debug) {
        // Sets a process-wide static flag, so it affects every later SDK call.
        CommonVars.debugMode = debug;
    }

    /**
     * Follows the same path as initSDK but for a payment started with a payInfo string: input
     * errors go synchronously to the listener, the native init result is checked, and the plugin
     * is invoked with JsPay.
     */
    public static void jsPay(Activity context, String payInfo, Intent intent,
            SDKCallbackListener listener) throws Exception {
        // File preparation runs before any argument check, even when the call then fails.
        SdkStartupUtils.prepareSdkFiles(context);
        // A null listener is thrown to the caller, since there is nothing to report the error to;
        // later input errors go to the listener and return.
        if (listener == null) {
            throw new SDKError("\u521d\u59cb\u5316\u56de\u8c03\u76d1\u542c\u4e3a\u7a7a!");
        }
        if (context == null) {
            listener.onErrorResponse(new SDKError("\u521d\u59cb\u5316\u4e0a\u4e0b\u6587\u5bf9\u8c61\u4e3a\u7a7a!"));
            return;
        }
        if (intent == null) {
            listener.onErrorResponse(new SDKError("\u521d\u59cb\u5316Intent\u5bf9\u8c61\u4e3a\u7a7a!",
                    4096));
            return;
        }
        if (TextUtils.isEmpty(payInfo)) {
            listener.onErrorResponse(new SDKError("PayInfo\u6570\u636e\u4e3a\u7a7a!",
                    4096));
            return;
        }
        // Extras are read only after parsePayInfo has been given the intent.
        SdkStartupUtils.parsePayInfo(payInfo, intent);

        final Bundle data = intent.getExtras();
        // getExtras returns a copy, so "pay_info" is stored only in this bundle, which is then
        // passed to native init, CommonVars and the dispatchers.
        data.putString("pay_info", payInfo);

        int init_native = NativeHelper.initNative(context, data);

        // Any non-zero native result stops here with code 4114, and the number is added to the
        // message; for example, a result of 3 gives a message ending in "code=3".
        if (init_native != 0) {
            listener.onErrorResponse(new SDKError("so \u521d\u59cb\u5316\u5931\u8d25! code=" + init_native,
                    4114));
            return;
        }

        // A non-null SDKError from initVars means setup failed; it is marked as init.pay_png_error
        // and passed on as it is.
        SDKError error = CommonVars.initVars(context, data);
        if (error != null) {
            Logger.markFail("init", "init.pay_png_error",
                    CommonVars.GAME_ID);
            listener.onErrorResponse(error);
            return;
        }

        Logger.init("shell_logs");
        
        // Does the same work as checkUpgrade with jsPay fixed to true. It also marks
        // init.load_module_error when there is no core module.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                if (sUpgradeCtrl == null) {
                    sUpgradeCtrl = new UpgradeController(context);
                }
                sUpgradeCtrl.checkUpgrade();

                if (ModuleManager.getInstance().getCoreModule() != null) {

                    IDispatcher dispatcher = ModuleManager.getInstance().getDispatcher(
                            Commands.CheckAndDownload);
                    if (dispatcher == null) {
                        ShellLog.warn(TAG,
                                5007,
                                "\u83b7\u53d6\u68c0\u67e5\u5347\u7ea7\u6a21\u5757\u5931\u8d25");
                        Logger.markFail("upgrade", "upgrade.load_module_error",
                                CommonVars.GAME_ID);

                        initPlugin(context, data, true, listener);
                    } else {
                        ShellLog.info(TAG, "\u5f00\u59cb\u8c03\u7528\u68c0\u67e5\u5347\u7ea7\u63a5\u53e3\uff1aCheckAndDownload");
                        dispatcher.invoke(Commands.CheckAndDownload, data,
                                context, new UpgradeCallback(context, data,
                                        true, listener));
                    }
                } else {
                    Logger.markFail("init", "init.load_module_error",
                            CommonVars.GAME_ID);
                    ShellLog.warn(TAG, 5008,
                            "\u52a0\u8f7d\u6a21\u5757\u5931\u8d25!");
                    InitLog.fail(SharePreferenceCustom.getUserdata(context,
                            CommonVars.SDK_VERSION),
                            6, "jspay \u52a0\u8f7d\u6838\u5fc3\u6a21\u5757\u5931\u8d251!");
                    notifyError(listener, new SDKError("\u52a0\u8f7d\u6a21\u5757\u5931\u8d25!"));
                }
            }
        });
        t.start();
    }

    /**
     * 执行充值操作<br>
     * 
     * @param context
     *            上下文对象
     * @param intent
     *            传入支付参数
     * @param callBack
     *            回调函数
     */
    public static void pay(final Activity context, Intent intent,
            final SDKCallbackListener callBack) throws Exception {
        // The finally block records PayLog.start after every exit path, including the throw and
        // the early returns, so it always comes after any openFail entry.
        try {
            /* 检查callBack */
            if (callBack == null) {
                PayLog.openFail(1, "callBack is null");
                // Thrown to the caller, because there is no callback to report to.
                throw new SDKError("callBack is null",
                        4100);
            }
            /* 检查context */
            if (context == null) {
                PayLog.openFail(2, "context is null");
                reportError(new SDKError("context is null", 4101),
                        callBack);
                return;
            }
            if (intent == null) {
                PayLog.openFail(3, "intent is null");
                reportError(new SDKError("intent is null", 4102),
                        callBack);
                return;
            }
            if (intent.getExtras() == null) {
                PayLog.openFail(4, "params is null");
                reportError(
                        new SDKError("params is null", 4103),
                        callBack);
                return;
            }

            // exitSDK reads CommonVars.context, which this line sets to the paying activity.
            CommonVars.context = context;
            final Bundle data = intent.getExtras();

            // The Pay dispatcher is only present once init has loaded the modules; when it is
            // null, the error is reported with code 4097.
            IDispatcher dispatcher = ModuleManager.getInstance().getDispatcher(Commands.Pay);
            if (dispatcher == null) {
                PayLog.openFail(6, "plugin load error");
                ShellLog.error(TAG, 5011,
                        "SDK\u672a\u521d\u59cb\u5316\u6210\u529f\uff0c\u8bf7\u91cd\u65b0\u521d\u59cb\u5316!");
                reportError(new SDKError("SDK\u672a\u521d\u59cb\u5316\u6210\u529f\uff0c\u8bf7\u91cd\u65b0\u521d\u59cb\u5316!",
                        4097), callBack);
                return;
            }

            dispatcher.invoke(Commands.Pay, data, context,
                    new SDKCallbackListener() {

                        @Override
                        public void onSuccessful(int what, Response response) {
                            // What 4111 only records that the payment opened and is not passed to
                            // the caller; every other success is logged and forwarded.
                            if (what == 4111) {
                                PayLog.openSuc();
                            } else {
                                PayLog.paySuc(response);
                                callBack.onSuccessful(what, response);
                            }
                        }

                        @Override
                        public void onErrorResponse(SDKError error) {
                            // Error code 4112 is logged as an open failure and kept from the
                            // caller; other errors, including a null one, go to payFail and then
                            // to the callback.
                            if (error != null
                                    && error.getCode() == 4112) {
                                PayLog.openFail(error.getCode(), error.getMessage());
                            } else {
                                PayLog.payFail(error);
                                callBack.onErrorResponse(error);
                            }
                        }
                    });
        } finally {
            PayLog.start();

        }
    }

    /* 正常退出SDK */
    public static void exitSDK(Activity context) {
        // Does nothing when CommonVars.context is null; it works through that stored context, not
        // through its argument.
        if (CommonVars.context != null) {
            IDispatcher dispatcher = ModuleManager.getInstance().getDispatcher(Commands.ExitSdk);
            try {
                if (dispatcher != null) {
                    // ExitSdk gets null data, context and listener, so it cannot report back.
                    dispatcher.invoke(Commands.ExitSdk, null, null, null);
                }

                // Stops the SDKService that initPlugin starts after a successful init.
                Intent service = new Intent(CommonVars.context, SDKService.class);
                CommonVars.context.stopService(service);
            } catch (Exception e) {
                // Exceptions are printed and swallowed, so exitSDK never throws.
                e.printStackTrace();
            }
        }
    }

    /**
     * Last stage of init. It sets up SdkListener, invokes the chosen command, and on success
     * starts SDKService and records the InitLog outcome.
     */
    private static void initPlugin(final Activity context, final Bundle data,
            final boolean jsInvoke, final SDKCallbackListener listener) {
        try {
            SdkListener.getSdkListener().init(context);

            Commands command = Commands.InitSdk;

            // Calls from jsPay dispatch JsPay; all others dispatch InitSdk.
            if (jsInvoke) {
                command = Commands.JsPay;
            }
            IDispatcher dispatcher = ModuleManager.getInstance().getDispatcher(command);

            if (dispatcher == null) {
                ShellLog.error(TAG, 5012,
                        "\u83b7\u53d6\u4e0d\u5230\u521d\u59cb\u5316\u51fd\u6570!");

                // Code 6 marks a missing init dispatcher.
                InitLog.fail(SharePreferenceCustom.getUserdata(context,
                        CommonVars.SDK_VERSION), 6,
                        "dispatcher is null");
                notifyError(listener, new SDKError("\u83b7\u53d6\u4e0d\u5230\u521d\u59cb\u5316\u51fd\u6570!"));
            } else {
                dispatcher.invoke(command, data, context,
                        new SDKCallbackListener() {

                            @Override
                            public void onSuccessful(int what, Response result) {
                                // What 4113 skips starting the service and calling the listener,
                                // but still records init success below.
                                if (what != 4113) {
                                    ShellLog.info(TAG, "\u521d\u59cb\u5316\u6210\u529f\uff0c\u542f\u52a8SDKService!");
                                    // 启动service
                                    Intent service = new Intent(context,
                                            SDKService.class);
                                    context.startService(service);

                                    listener.onSuccessful(what, result);
                                }

                                // init初始化成功
                                InitLog.suc(SharePreferenceCustom.getUserdata(
                                        context, CommonVars.SDK_VERSION));

                                // InitLog.suc reads the stored version data first, and only then
                                // is it cleared to an empty string; in the other order, suc would
                                // read the cleared value.
                                SharePreferenceCustom.saveUserdata(context,
                                        CommonVars.SDK_VERSION, "");

                            }

                            @Override
                            public void onErrorResponse(SDKError result) {
                                ShellLog.error(TAG,
                                        5013,
                                        "\u521d\u59cb\u5316SDK\u8fc7\u7a0b\u5931\u8d25!");
                                listener.onErrorResponse(result);

                                // Code 8 marks an error reported by the plugin itself, which is
                                // passed on to the listener first.
                                InitLog.fail(SharePreferenceCustom.getUserdata(
                                        context, CommonVars.SDK_VERSION),
                                        8,
                                        "plugin run error");

                            }
                        });
            }
        } catch (Exception e) {
            ShellLog.error(TAG, 5013,
                    e.getMessage());

            // Code 9 marks an exception thrown during this setup, with its message attached.
            InitLog.fail(SharePreferenceCustom.getUserdata(context,
                    CommonVars.SDK_VERSION), 9, e
                    .getMessage());
            notifyError(listener, new SDKError("\u521d\u59cb\u5316SDK\u8fc7\u7a0b\u5931\u8d25!"));

        }

    }

    /**
     * Skips a null listener and catches any Throwable from the callback, logging only its message,
     * so the caller's flow keeps going.
     */
    private static void reportError(final SDKError error,
            final SDKCallbackListener call) {
        try {
            if (null != call) {
                call.onErrorResponse(error);
            }
        } catch (Throwable e) {
            ShellLog.info(TAG, e.getMessage());
        }
    }
}

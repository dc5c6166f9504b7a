/*
 * Calls the pay SDK's public entry points the way a game does under Robolectric, then tests its
 * utilities one by one. Before each test, reflection puts the SDK's static fields back to the
 * state of a fresh process. That covers the upgrade flag, the module manager, the native-load
 * flag, the common variables, the log config and the paid switch. The helpers initSdk, pay and
 * jsPay give each call its own latch-backed listener and fail after 5 s with no answer. Log output
 * is checked by searching Robolectric's ShadowLog by tag and substring.
 */
package cn.uc.paysdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.utils.*;
import cn.uc.paysdk.config.ShellConfig;
import cn.uc.paysdk.core.CoreModule;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.face.commons.*;
import cn.uc.paysdk.init.*;
import cn.uc.paysdk.log.*;
import cn.uc.paysdk.module.ModuleManager;
import cn.uc.paysdk.service.SDKService;
import cn.uc.paysdk.stub.LogServer;
import cn.uc.paysdk.upgrade.UpgradeController;

/** The pay SDK as a game calls it, then its public utilities. */
@RunWith(RobolectricTestRunner.class)
public class SDKCoreTest {

    /**
     * The Robolectric application's files directory, where these tests write entry.xml, the native
     * library and the module files.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final File files = app.getFilesDir();
    private Activity activity;

    /** The SDK's statics survive between tests: put them back as a fresh process has them. */
    @Before
    public void setUp() throws Exception {
        set(UpgradeController.class, "upgradeChecked", false);
        set(SDKCore.class, "sUpgradeCtrl", null);
        set(NativeHelper.class, "sIsLoadNative", false);
        // The constructor is private, so reflection opens it to put an unloaded ModuleManager in
        // place, as a new process would have.
        Constructor<ModuleManager> c = ModuleManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        set(ModuleManager.class, "sInstance", c.newInstance());
        // ModuleManager.load reads the files directory and class loader from CommonVars.context,
        // so it must point at the application before any load.
        CommonVars.context = app;
        CommonVars.GAME_ID = null;
        CommonVars.LOG_SERVER = "";
        CommonVars.debugMode = false;
        // prepareSdkFiles and checkUpgrade overwrite SDK_VERSION, so it goes back to the build's
        // version.
        CommonVars.SDK_VERSION = SDKBuild.VERSION;
        LogContext.getInstance().setLogConfig(null);
        // Paid is a static switch on CoreModule. Left true, it would turn later unpaid pay answers
        // into success.
        CoreModule.setPaid(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Sets a static field, private or not. Passing null as the object is what makes it
     * static-only.
     */
    private static void set(Class<?> clz, String name, Object value) throws Exception {
        Field f = clz.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static boolean logged(String tag, String part) {
        // Matches by substring against every message ShadowLog holds for the tag, so one call can
        // be checked among many lines.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(part));
    }

    /**
     * Writes a one-element entry.xml whose version and core attributes are pasted in as given, so
     * the values must contain no double quotes. Parent folders are created first.
     */
    private static File writeEntry(File entry, String version, String core) throws Exception {
        entry.getParentFile().mkdirs();
        Files.write(entry.toPath(), ("<entry version=\"" + version + "\" core=\"" + core + "\"/>").getBytes());
        return entry;
    }

    /**
     * The callback fields keep what the last answer set. The wait ends at the first answer.
     */
    static class Answer implements SDKCallbackListener {
        final CountDownLatch latch = new CountDownLatch(1);
        int what = -1;
        Response response;
        SDKError error;

        public void onSuccessful(int what, Response response) {
            this.what = what;
            this.response = response;
            latch.countDown();
        }

        public void onErrorResponse(SDKError error) {
            this.error = error;
            latch.countDown();
        }

        Answer await() throws InterruptedException {
            // A missing answer fails the test after 5 s instead of hanging it.
            assertTrue("no answer", latch.await(5, TimeUnit.SECONDS));
            return this;
        }
    }

    /**
     * Answers success only for CheckAndDownload and throws for every other command. Public with a
     * public no-argument constructor, because ModuleManager creates it by reflection from the
     * class name in entry.xml.
     */
    public static class FailingModule implements IDispatcher {
        public void invoke(Commands command, Bundle data, Context ctx, SDKCallbackListener listener) {
            if (command != Commands.CheckAndDownload) {
                throw new IllegalStateException("init failed");
            }
            listener.onSuccessful(0, null);
        }
    }

    private void initSdk() throws Exception {
        Answer init = new Answer();
        SDKCore.initSDK(activity, new Intent().putExtra("game_id", "1234"), init);
        // Success arrives as the what argument of onSuccessful, not as a Response field.
        assertEquals(CoreModule.INIT_SUCCESS, init.await().what);
        // the init thread records the success after answering
        for (int i = 0; i < 50 && !logged("mark.Logger", "init success game_id=1234"); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * Returns only after an answer, so callers can read error or what straight away.
     */
    private Answer pay(Intent intent) throws Exception {
        Answer answer = new Answer();
        SDKCore.pay(activity, intent, answer);
        return answer.await();
    }

    private Answer jsPay(String payInfo, Intent intent) throws Exception {
        Answer answer = new Answer();
        SDKCore.jsPay(activity, payInfo, intent, answer);
        return answer.await();
    }

    @Test
    public void registerEnvironmentTriesCarrierLibsForChinaMobile() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        SDKCore.setDebugMode(true);
        // With operator 46000, registerEnvironment logs the carrier library name it tries. Debug
        // mode is on so the info line is written.
        shadowOf(tm).setSimOperator("46000");
        SDKCore.registerEnvironment(app);
        assertTrue(logged("sdk_shell.ISPHelper", "libmegjb.so"));

        ShadowLog.clear();
        // With operator 46001 the helper's tag stays empty, while registration still logs its
        // timing line.
        shadowOf(tm).setSimOperator("46001");
        SDKCore.registerEnvironment(app);
        assertTrue(ShadowLog.getLogsForTag("sdk_shell.ISPHelper").isEmpty());
        assertTrue(logged("SDKCore.SDKCore", "registerEnvironment time consume="));
    }

    @Test
    public void initAnswersSuccessAndStartsService() throws Exception {
        // a first init with no extras has no context for the module: it answers the error
        CommonVars.context = null;
        Answer noExtras = new Answer();
        SDKCore.initSDK(activity, new Intent(), noExtras);
        // The error arrives through the listener with the module-load failure message, not as a
        // thrown exception.
        assertEquals("加载模块失败!", noExtras.await().error.getMessage());

        initSdk();
        // After a successful init, the native library file exists at NativeApi's path and is not
        // empty.
        assertTrue(new File(NativeApi.getSoFullPath(activity)).length() > 0);
        assertTrue(logged("mark.Logger", "init.load_png_and_decode_successful success"));
        // Init starts SDKService. Robolectric records started services on the application's
        // shadow.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SDKService.class.getName(), service.getComponent().getClassName());
        assertTrue(logged("mark.Logger", "init success game_id=1234"));

        // a core module that throws in its init answers the error too
        writeEntry(new File(files, "UCPaySDK/jars/entry.xml"), SDKBuild.VERSION, FailingModule.class.getName());
        // reload reads the newly written entry.xml at once, so the next init dispatches to
        // FailingModule and answers the init-failure message.
        ModuleManager.reload();
        Answer failed = new Answer();
        SDKCore.initSDK(activity, new Intent().putExtra("game_id", "1234"), failed);
        assertEquals("初始化SDK过程失败!", failed.await().error.getMessage());
    }

    @Test
    public void prepareSdkFilesRemovesOlderCopy() throws Exception {
        // StatFs queries on the files directory now report 10000 total, free and available blocks.
        ShadowStatFs.registerStats(files, 10000, 10000, 10000);
        File entry = writeEntry(new File(files, "UCPaySDK/jars/entry.xml"), "6.0.4.0", "x");
        CommonVars.SDK_VERSION = "1.0";
        SdkStartupUtils.prepareSdkFiles(activity);
        // The version the test set, 1.0, is replaced by 6.0.5.0.
        assertEquals("6.0.5.0", CommonVars.SDK_VERSION);
        assertFalse(entry.exists());

        writeEntry(entry, "6.0.6.0", "x");
        SdkStartupUtils.prepareSdkFiles(activity);
        assertTrue(entry.exists());
    }

    @Test
    public void jsPayParsesPayStringAndAnswersUnpaidOrMissingArguments() throws Exception {
        // a broken native library beside the current SDK files answers its error, not success
        writeEntry(new File(files, "UCPaySDK/jars/entry.xml"), SDKBuild.VERSION, CoreModule.class.getName());
        // Text in place of the native library makes jsPay answer error 4114 instead of going on.
        // The file is deleted so later calls can write a real one.
        File so = new File(NativeApi.getSoFullPath(activity));
        Files.write(so.toPath(), "not a library".getBytes());
        assertEquals(4114, jsPay("game_id=77", new Intent()).error.getCode());
        so.delete();

        Intent intent = new Intent();
        // Pairs split on & and each value is URL-decoded. The prd_name value decodes to the 金币 10
        // asserted below, with + turned into a space. The empty pair between && does not stop
        // order_amt being read. notify_url keeps its own ?k=v, so a pair is split only at its
        // first =.
        Answer answer = jsPay("game_id=77&order_id=o-1&prd_name=%E9%87%91%E5%B8%81+10&&order_amt=6.00"
                + "&notify_url=http://cb.example/n?k=v", intent);
        // This test does no init, yet the answer is PAY_UNPAID and its message names order o-1.
        assertEquals(CoreModule.PAY_UNPAID, answer.error.getCode());
        assertTrue(answer.error.getMessage().contains("o-1"));
        assertEquals("77", CommonVars.GAME_ID);
        // Parsed values are written into the caller's intent under pay's extra names: order_id
        // becomes cp_order_id, prd_name becomes product_name and order_amt becomes order_amount.
        assertEquals("o-1", intent.getStringExtra("cp_order_id"));
        assertEquals("金币 10", intent.getStringExtra("product_name"));
        assertEquals("6.00", intent.getStringExtra("order_amount"));
        assertEquals("http://cb.example/n?k=v", intent.getStringExtra("notify_url"));

        // With a null listener the SDKError is thrown at once, because there is nothing to answer
        // through.
        assertThrows(SDKError.class, () -> SDKCore.jsPay(activity, "game_id=1", new Intent(), null));
        // An empty pay string and a pay string without game_id both answer 4096.
        assertEquals(4096, jsPay("", new Intent()).error.getCode());
        assertEquals(4096, jsPay("order_id=1", new Intent()).error.getCode());
    }

    @Test
    public void payMissingArgumentsAndUninitialisedSdk() throws Exception {
        // Arguments are checked in order, each with its own code. A null listener throws 4100. A
        // null activity answers 4101, a null intent 4102, and a missing cp_order_id 4103.
        assertEquals(4100, assertThrows(SDKError.class, () -> SDKCore.pay(activity, new Intent(), null)).getCode());
        Answer noContext = new Answer();
        SDKCore.pay(null, new Intent(), noContext);
        assertEquals(4101, noContext.await().error.getCode());
        assertEquals(4102, pay(null).error.getCode());
        assertEquals(4103, pay(new Intent()).error.getCode());
        // A complete order with no init answers 4097.
        assertEquals(4097, pay(new Intent().putExtra("cp_order_id", "o-2")).error.getCode());
    }

    @Test
    public void payAnswersUnpaidUnlessTestSetsPaid() throws Exception {
        initSdk();
        Intent order = new Intent().putExtra("cp_order_id", "o-3");
        // Unpaid comes back as an error with code PAY_UNPAID, and the failure is logged as code
        // 4105.
        assertEquals(CoreModule.PAY_UNPAID, pay(order).error.getCode());
        assertTrue(logged("mark.Logger", "pay fail code=4105"));

        // With paid set, the answer is PAY_SUCCESS with the cp_order_id as response data. The
        // switch is turned off again right after the call.
        CoreModule.setPaid(true);
        Answer paid = pay(order);
        CoreModule.setPaid(false);
        assertEquals(CoreModule.PAY_SUCCESS, paid.what);
        assertEquals("o-3", paid.response.getData());
    }

    @Test
    public void exitStopsServiceAndReleasesModule() throws Exception {
        initSdk();
        SDKCore.exitSDK(activity);
        // exitSDK stops SDKService and leaves the SDK uninitialised, so a later pay answers
        // NOT_INITED.
        assertEquals(SDKService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(CoreModule.NOT_INITED, pay(new Intent().putExtra("cp_order_id", "o-4")).error.getCode());
    }

    @Test
    public void debugLinesOnlyInDebugMode() {
        // In release mode, ShellLog.info writes nothing while warn is still written, under the
        // sdk_shell. prefix added to the tag.
        Logger.init("shell_logs");
        ShellLog.info("T", "quiet");
        ShellLog.warn("T", "warned");
        assertFalse(logged("sdk_shell.T", "quiet"));
        assertTrue(logged("sdk_shell.T", "warned"));

        // setDebugMode(true) turns info lines on.
        SDKCore.setDebugMode(true);
        ShellLog.info("T", "by setDebugMode");
        assertTrue(logged("sdk_shell.T", "by setDebugMode"));

        SDKCore.setDebugMode(false);
        // A LogConfig set to debug turns info lines on even after setDebugMode(false), so either
        // source enables them.
        new LogConfig(app).setDebug(true);
        ShellLog.info("T", "by LogConfig");
        assertTrue(logged("sdk_shell.T", "by LogConfig"));
    }

    @Test
    public void upgradeOnlyToNewerVersionThenModuleReloads() throws Exception {
        UpgradeController ctrl = new UpgradeController(activity);
        String entry = writeEntry(new File(files, "UCPaySDK/jars/entry.xml"), "6.0.5.0",
                CoreModule.class.getName()).getPath();
        File temp = new File(files, "ucpaysdk/temp");
        writeEntry(new File(temp, "UCPaySDK/jars/entry.xml"), "6.0.4.0", "x");
        ShellConfig.savePrefixMd5("core", "abc");
        ctrl.checkUpgrade();
        assertEquals("6.0.5.0", UpgradeController.readVersion(entry));
        assertFalse(temp.exists());
        assertEquals("abc", ShellConfig.getPrefixMd5("core"));

        set(UpgradeController.class, "upgradeChecked", false);
        writeEntry(new File(temp, "UCPaySDK/jars/entry.xml"), "6.0.6.0", "cn.uc.paysdk.core.Missing");
        ctrl.checkUpgrade();
        assertEquals("6.0.6.0", UpgradeController.readVersion(entry));
        assertEquals("6.0.6.0", CommonVars.SDK_VERSION);
        assertFalse(temp.exists());
        assertEquals("", ShellConfig.getPrefixMd5("core"));
        // the upgraded entry.xml, not the assets' one, now names the core module
        ModuleManager.reload();
        // The upgraded entry names a class that does not exist, so the reload's load fails and
        // nothing is loaded.
        assertFalse(ModuleManager.getInstance().isLoaded());
    }

    @Test
    public void moduleVerifierDetectsChanges() throws Exception {
        File module = new File(files, "core.jar");
        // 12 KiB of zero bytes serve as the module file.
        Files.write(module.toPath(), new byte[12 * 1024]);
        String path = module.getPath();
        // Two checks in a row of the unchanged file both pass.
        assertTrue(ModuleVerifier.verifyModule(path, "core", false));
        assertTrue(ModuleVerifier.verifyModule(path, "core", false));

        try (RandomAccessFile raf = new RandomAccessFile(module, "rw")) {
            // Only the last byte changes, and that alone makes the next plain check fail.
            raf.seek(module.length() - 1);
            raf.write(1);
        }
        assertFalse(ModuleVerifier.verifyModule(path, "core", false));
        // Passing true accepts the changed file, and the plain check afterwards passes, so the
        // changed state is the one now matched.
        assertTrue(ModuleVerifier.verifyModule(path, "core", true));
        assertTrue(ModuleVerifier.verifyModule(path, "core", false));
    }

    @Test
    public void logUploadSucceedsOnlyOnOk() throws Throwable {
        // The native layer is set up with an empty bundle first, and must report 0.
        assertEquals(0, NativeHelper.initNative(app, new Bundle()));
        try (LogServer server = new LogServer()) {
            CommonVars.LOG_SERVER = server.getUrl();
            // The text is posted as the request body unchanged. The call is true for the server's
            // default answer and false once the server answers fail.
            assertTrue(LogUploadUtil.postLogToRemoteServerByBatch(server.getUrl(), "line 1"));
            assertEquals("line 1", new String(server.getBodies().get(0), "UTF-8"));
            server.setAnswer("fail");
            assertFalse(LogUploadUtil.postLogToRemoteServerByBatch(server.getUrl(), "line 2"));
        }
    }

    @Test
    public void logPathsFollowFolderNameAndIgnoreEmptyName() {
        LogContext log = LogContext.getInstance();
        // A dynamic proxy answers every SystemProxy method with the application, which gives
        // LogContext the directories it builds its paths on.
        log.setSystemProxy((LogContext.SystemProxy) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { LogContext.SystemProxy.class }, (proxy, method, args) -> app));
        log.setLogFolderName("pay_logs");
        // An empty folder name is ignored, so both paths still end in pay_logs.
        log.setLogFolderName("");
        assertEquals(new File(files, "pay_logs").getPath(), log.getInternalLogPath());
        assertEquals(new File(app.getExternalFilesDir(null), "pay_logs").getPath(), log.getExternalLogPath());
        // LogContext is a singleton, so the core folder name and a null proxy go back for later
        // tests.
        log.setLogFolderName(LogContext.CORE_LOGS_FOLDER_NAME);
        log.setSystemProxy(null);
    }

    @Test
    public void statReporterLogsStatisticsLine() {
        StatReporter.report("evt", "x", null, "z", "", null, "6");
        // Null and empty arguments both come out as empty values for a2, a4 and a5. game_id shows
        // -9999 because setUp left GAME_ID null. realtime is false.
        assertTrue(logged("shell.StatLog", "stat evt a1=x&a2=&a3=z&a4=&a5=&a6=6 realtime=false game_id=-9999"));
    }

    @Test
    public void checkRequiredParamsNamesFirstMissingOrEmpty() {
        // Read in triples: extra key, display name, log code. The first key that is missing or
        // empty returns its display name and logs pay fail with its code.
        List<String> required = Arrays.asList("game_id", "游戏ID", "e1", "cp_order_id", "订单号", "e2");
        Intent intent = new Intent();
        // With no extras at all, game_id fails first, so its display name comes back.
        assertEquals("游戏ID", SdkStartupUtils.checkRequiredParams(intent, "pay", required));
        intent.putExtra("game_id", "1").putExtra("cp_order_id", "");
        // An empty string counts as missing, so cp_order_id fails and e2 is logged.
        assertEquals("订单号", SdkStartupUtils.checkRequiredParams(intent, "pay", required));
        assertTrue(logged("mark.Logger", "pay fail e2"));
        intent.putExtra("cp_order_id", "o");
        // When every key is present and not empty the result is null.
        assertNull(SdkStartupUtils.checkRequiredParams(intent, "pay", required));
    }

    @Test
    public void fileUtilMovesReadsAndDeletes() throws Exception {
        File from = new File(files, "x.txt");
        Files.write(from.toPath(), "new".getBytes());
        File to = new File(files, "b/c/y.txt");
        // moveFile creates the missing b/c folders. Moving again fails because the source is gone.
        assertTrue(FileUtil.moveFile(from.getPath(), to.getPath()));
        assertEquals("new", FileUtil.readFile2String(to.getPath()));
        assertFalse(FileUtil.moveFile(from.getPath(), to.getPath()));
        // delete removes the folder together with its contents.
        FileUtil.delete(new File(files, "b").getPath());
        assertFalse(new File(files, "b").exists());
    }
}

/*
 * Applies a staged SDK update. A new tree is expected at files/ucpaysdk/temp/UCPaySDK; if its
 * jars/entry.xml declares a newer version than files/UCPaySDK/jars/entry.xml, the live directory
 * is deleted and the staged one renamed in its place. The temp root is deleted afterwards on every
 * path. CommonVars.SDK_VERSION is raised to the installed version when that is newer. A static
 * flag makes later calls return at once after a check completes.
 */
package cn.uc.paysdk.upgrade;

import android.app.Activity;
import android.text.TextUtils;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.utils.VersionUtil;
import cn.uc.paysdk.config.ShellConfig;
import cn.uc.paysdk.init.ShellLog;
import cn.uc.paysdk.xml.EntryXmlParser;

import java.io.File;

/**
 * SDK升级控制器
 * 
 */
public class UpgradeController {

    public static final String SDK_DIR_NAME = "UCPaySDK";
    public static final String DIR_JARS = "jars";
    public static final String ENTRY_FILE = "entry.xml";

    private static final String TAG = "SDKUpgradeCtrl";
    private static final String ROOT_DIR_NAME = "ucpaysdk";
    private static final String TEMP_DIR_NAME = "temp";
    /**
     * Process-wide. It stays false when the temp root is missing or an exception occurs, so the
     * next call checks again.
     */
    private static boolean upgradeChecked = false;

    private final String tempRootPath;
    private final String tempSdkPath;
    private final String tempEntryPath;

    private final String sdkPath;
    private final String entryPath;

    /**
     * Only the files directory is read from the Activity; every path is fixed here, e.g.
     * tempEntryPath is files/ucpaysdk/temp/UCPaySDK/jars/entry.xml.
     */
    public UpgradeController(Activity parent) {
        tempRootPath = parent.getFilesDir() + File.separator + ROOT_DIR_NAME
                + File.separator + TEMP_DIR_NAME;
        tempSdkPath = tempRootPath + File.separator + SDK_DIR_NAME;
        tempEntryPath = tempSdkPath + File.separator + DIR_JARS
                + File.separator + ENTRY_FILE;

        sdkPath = parent.getFilesDir().getAbsolutePath() + File.separator
                + SDK_DIR_NAME;
        entryPath = sdkPath + File.separator + DIR_JARS + File.separator
                + ENTRY_FILE;
    }

    /**
     * 检查升级, 临时目录中的版本较新时替换当前SDK目录
     */
    public void checkUpgrade() {
        try {
            if (upgradeChecked) {
                ShellLog.info(TAG, "已经检查升级信息!不需要再检查!");
                return;
            }

            // This runs before the temp check, so an installed version newer than the built-in one
            // is adopted even when nothing is staged.
            String curVersion = readVersion(entryPath);
            if (!TextUtils.isEmpty(curVersion)
                    && VersionUtil.versionCompare(curVersion,
                            CommonVars.SDK_VERSION) > 0) {
                CommonVars.SDK_VERSION = curVersion;
            }

            File temp = new File(tempRootPath);
            boolean exist = temp.exists();
            // Returning here leaves upgradeChecked false; the finally block still runs, and
            // deleting a missing path does nothing.
            if (!exist) {
                ShellLog.info(TAG, "jar文件夹不存在, 不需要做文件夹替换操作");
                return;
            }

            String newVersion = readVersion(tempEntryPath);

            ShellLog.info(TAG, "检查版本, 当前版本号:" + curVersion + ",新版本号:"
                    + newVersion);
            // The staged SDK is used only when versionCompare ranks it above the installed one;
            // otherwise it is just discarded in finally.
            if (!TextUtils.isEmpty(newVersion)
                    && VersionUtil.versionCompare(newVersion,
                            curVersion) > 0) {
                ShellLog.info(TAG, "新版本号，大于当前版本号，执行文件夹重命名操作");
                // The live directory is removed first so the rename has a free target.
                deleteRecursively(sdkPath);
                File tempSDKFolder = new File(tempSdkPath);
                boolean result = tempSDKFolder.renameTo(new File(sdkPath));
                ShellLog.info(TAG,
                        "重命名文件夹" + (result ? "成功" : "失败") + " src:" + tempSdkPath
                                + "  dest" + sdkPath);

                // ShellConfig is notified and the version updated only after a successful rename;
                // if the rename fails, SDK_VERSION keeps its value.
                if (result) {
                    ShellConfig.onSdkUpgraded();

                    CommonVars.SDK_VERSION = newVersion;
                }
            }
            upgradeChecked = true;
        } catch (Exception e) {
            // Clearing the flag lets the next call retry.
            ShellLog.error(TAG, 5026, "检查升级失败!" + e.getMessage());
            upgradeChecked = false;
        } finally {
            // Because the staged tree is removed every time, each staged update gets one chance to
            // be applied.
            deleteRecursively(tempRootPath);
        }
    }

    /**
     * 读取配置文件中的版本号, 文件不存在或解析失败时返回空串
     */
    public static String readVersion(String filePath) {
        // An empty string stands for both a missing file and a parse failure; callers test it with
        // TextUtils.isEmpty.
        String result = "";
        File file = new File(filePath);
        if (!file.exists()) {
            return result;
        } else {
            EntryXmlParser xmlParser = new EntryXmlParser();
            try {
                xmlParser.parse(filePath);
                result = xmlParser.getVersion();
            } catch (Throwable t) {
                t.printStackTrace();
                ShellLog.error(TAG, 5027, "xml parse失败：" + filePath + " error:" + t.getMessage());
                return result;
            }
        }
        return result;
    }

    /**
     * 删除文件目录
     */
    public static void deleteRecursively(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File file = new File(filePath);
        if (file == null || !file.exists()) {
            return;
        }

        // Children are deleted depth-first, so each directory is already empty when its own delete
        // runs.
        if (file.isDirectory()) {
            // 递归删除文件
            File[] child = file.listFiles();
            for (int i = 0; i < child.length; i ++) {
                deleteRecursively(child[i].toString());
            }
        }

        // 删除文件
        file.delete();
    }

    /**
     * 获取当前sdk 版本
     */
    public String getCurrentVersion() {
        // Falls back to the built-in SDK_VERSION when entry.xml is missing or cannot be parsed.
        String result = readVersion(entryPath);
        if (TextUtils.isEmpty(result)) {
            result = CommonVars.SDK_VERSION;
        }
        return result;
    }
}

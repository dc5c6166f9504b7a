/*
 * Loads the core dispatcher at most once per manager instance. It reads entry.xml from the files
 * directory when that file exists, and otherwise from the same relative path in assets. It takes
 * the core class name from the file and creates that class by reflection. One instance lives in a
 * static field. reload puts a fresh instance in its place and loads it at once, so getInstance
 * afterwards returns the newly chosen module. A failed load leaves the module null, and the next
 * getCoreModule call tries again.
 */
package cn.uc.paysdk.module;

import android.content.Context;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.init.ShellLog;
import cn.uc.paysdk.upgrade.UpgradeController;
import cn.uc.paysdk.xml.EntryXmlParser;

import java.io.File;
import java.io.InputStream;

/**
 * 核心模块管理: 按entry.xml加载核心模块, 升级后的entry.xml优先于assets中的
 */
public class ModuleManager {

    private static final String TAG = "ModuleManager";
    private static ModuleManager sInstance = new ModuleManager();

    private IDispatcher coreModule;

    private ModuleManager() {
    }

    public static ModuleManager getInstance() {
        return sInstance;
    }

    /**
     * 升级以后重新加载核心模块
     */
    public static synchronized void reload() {
        sInstance = new ModuleManager();
        sInstance.getCoreModule();
    }

    public boolean isLoaded() {
        return coreModule != null;
    }

    /**
     * 获取核心模块, 未加载时先加载
     */
    public synchronized IDispatcher getCoreModule() {
        if (coreModule == null) {
            // CommonVars.context must already be set, because load reads the files directory, the
            // assets and the class loader from it.
            coreModule = load(CommonVars.context);
        }
        return coreModule;
    }

    /**
     * 核心模块分发所有命令, 未加载时为null
     */
    public IDispatcher getDispatcher(Commands command) {
        // Returns the same module for every command and never starts a load, so it is null until
        // getCoreModule or reload has succeeded.
        return coreModule;
    }

    private static IDispatcher load(Context context) {
        String relPath = UpgradeController.SDK_DIR_NAME + File.separator
                + UpgradeController.DIR_JARS + File.separator
                + UpgradeController.ENTRY_FILE;
        EntryXmlParser parser = new EntryXmlParser();
        try {
            File entry = new File(context.getFilesDir(), relPath);
            // An entry.xml in the files directory wins over the one in assets, so an upgraded file
            // decides which class is loaded.
            if (entry.exists()) {
                parser.parse(entry.getAbsolutePath());
            } else {
                try (InputStream in = context.getAssets().open(relPath)) {
                    parser.parse(in);
                }
            }
            ShellLog.info(TAG, "加载核心模块:" + parser.getCoreClass());
            Class<?> clz = Class.forName(parser.getCoreClass(), true,
                    context.getClassLoader());
            return (IDispatcher) clz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            // Every failure is logged with code 5008 and turned into null instead of being thrown.
            // That covers a missing file, a parse error, an unknown class, a missing no-argument
            // constructor and a class that is not an IDispatcher.
            ShellLog.error(TAG, 5008, "加载核心模块失败:" + e);
            return null;
        }
    }
}

/*
 * Starts vendor billing components at app launch through reflection and native loading, with no
 * compile-time dependency on them. One routine gets a singleton and calls its initSDK method with
 * a do-nothing dynamic proxy as the result listener. Another loads a native library. initMm tries
 * two Helper classes in turn and may fall back to a DexHelper install with a packaged jar name.
 * The public init methods catch their own failures and only log them through ShellLog, so only
 * installDexHelper lets exceptions reach its caller.
 */
package cn.uc.paysdk.init;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * ISP（Internet Service Provider）操作辅助类
 * 
 */
public class IspHelper {

    private static final String TAG = "ISPHelper";

    /**
     * Holds only static methods and is never instantiated.
     */
    private IspHelper() {
    }

    /**
     * 联通初始化
     */
    public static void initUnicom(Application application) {
        try {
            ShellLog.info(TAG, "联通初始化开始 ...");

            // Utils类
            Class<?> utilsClass = Class.forName("com.unicom.dcLoader.Utils");

            // Utils.getInstances()方法
            Method getInstance = utilsClass.getMethod("getInstances");
            if (getInstance == null) {
                ShellLog.info(TAG, 5000, "找不到单例入口函数!");
                return;
            }

            // getInstances is invoked as a static method, so the receiver argument is ignored; a
            // null result stops initialization with code 5001.
            Object utils = getInstance.invoke(utilsClass);
            if (utils == null) {
                ShellLog.info(TAG, 5001, "初始单例失败!");
                return;
            }

            // Utils$initSDK()方法
            Class<?> initListenerClass = Class
                    .forName("com.unicom.dcLoader.Utils$UnipayPayResultListener");
            // The listener type is loaded by name so the lookup matches initSDK's declared
            // parameter types exactly; a missing class or method ends in the catch below.
            Method initSDK = utils.getClass().getMethod("initSDK",
                    Context.class, initListenerClass);
            if (initSDK == null) {
                ShellLog.info(TAG, 5002, "找不到initSDK函数!");
                return;
            }

            // 开始initSDK初始化
            // 空实现
            Object listener = Proxy.newProxyInstance(initListenerClass.getClassLoader(),
                    new Class[] { initListenerClass }, new NullInvocationHandler());
            // The proxy implements the listener interface and answers each callback with null, so
            // any result the SDK reports through it is dropped.
            initSDK.invoke(utils, application, listener);
            ShellLog.info(TAG, "联通初始化结束 ...");
        } catch (Throwable ex) {
            // Every failure ends here with code 5003, including exceptions thrown inside initSDK
            // itself, which reflection wraps in InvocationTargetException.
            ShellLog.info(TAG, 5003, "registerEnvironment函数调用失败!");
        }
    }

    /**
     * 空动态代理
     */
    private static class NullInvocationHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            // Every intercepted call gets null back, whatever its method.
            return null;
        }
    }
    
    /**
     * 基地初始化
     */
    public static void loadMegjbLibrary(){
    	ShellLog.info(TAG, "移动基地初始化开始 ...");
    	try {
    		// loadLibrary maps the name to the platform file, e.g. libmegjb.so. A load failure is
    		// an UnsatisfiedLinkError, an Error rather than an Exception, so Throwable is caught.
    		System.loadLibrary("megjb");
		} catch (Throwable ex) {
			ShellLog.info(TAG, 5004, "加载南京基地libmegjb.so失败!");
		}
    	// Logged whether or not the load succeeded.
    	ShellLog.info(TAG, "移动基地初始化结束 ...");
    }

    /**
     * MM初始化
     */
	public static void initMm(Application application) {
	    ShellLog.info(TAG, "MM初始化开始 ...");
	    // 依次尝试 com.secneo.mmb.Helper 与 com.secneo.wrapper.Helper
	    String mmVersion = "3.1.9";
	    try {
	        Class<?> mmClz = null;
	        // A ClassNotFoundException for the first Helper falls back to the second; if that one
	        // is missing too, its exception goes to the outer catch.
	        try {
	            mmClz = Class.forName("com.secneo.mmb.Helper");
	        } catch (ClassNotFoundException e) {
	            // 找不到新的helper类，则加载3.1.8.2的
	            mmClz = Class.forName("com.secneo.wrapper.Helper");
	            mmVersion = "3.1.8.2";
	        } catch (Exception e) {
	            // Any other failure installs through DexHelper instead; if that throws, mmVersion
	            // keeps its first value and the outer catch takes over.
	            installDexHelper(application);
	            // 其他加载异常时使用3.1.8
	            mmVersion = "3.1.8";
	        }

	        // Only a loaded Helper class reaches here. install(Application) is invoked statically,
	        // and a class without it is installed through DexHelper instead.
	        if (!mmVersion.equals("3.1.8")) {
	            try {
	                Method install = mmClz.getMethod("install", Application.class);
	                install.invoke(mmClz, application);
	            } catch (NoSuchMethodException e) {
	                installDexHelper(application);
	            }
	        }
	    } catch (Throwable ex) {
	        // Catches failures from both helper paths and from install itself, so initMm never
	        // throws.
	        ShellLog.info(TAG, "application 初始化mm失败");
	    }
	    ShellLog.info(TAG, "MM初始化结束 ...");
	}

    /**
     * 使用包住的dex进行初始化
     */
    public static void installDexHelper(Application application) throws Exception {
        // Exceptions from the class lookup or from install propagate to the caller; initMm relies
        // on its outer catch to absorb them.
        Class<?> mmClz = Class.forName("com.secneo.sdkp.DexHelper");
        Method install = mmClz.getMethod("install", Application.class, String.class);
        if (install != null) {
            install.invoke(mmClz, application, "mmbilling.3.1.8.jar.protected.jar");
        } else {
            ShellLog.info(TAG, "DexHelper.install反射调用失败!");
        }
    }
}

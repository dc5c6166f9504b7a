/*
 * Installs itself as the default uncaught exception handler, reports the crash, shows a toast,
 * then passes the exception to the handler that was the default before. init must run before the
 * crashes it should catch, since it saves that previous handler.
 */
package meltavex.utils.sdk.engine.unity3d;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import meltavex.utils.UserLostAnalysis;

public class CrashManager implements Thread.UncaughtExceptionHandler {
	private Context mContext;
	private static final String TAG = "SDKUtilAction";
	private Thread.UncaughtExceptionHandler defaultHandler;
	private static CrashManager instance;
	
	private CrashManager() {
	}
	
	public static CrashManager getInstance(){
		if(instance == null){
			synchronized (CrashManager.class) {
				if(instance == null){
					instance = new CrashManager();
				}
			}
		}
		return instance;
	}
	
	public void init(Context mContext){
		this.mContext = mContext;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			
			UserLostAnalysis.reportCrashInfo(ex, mContext);
		
			// show the toast from a thread with its own looper
			new Thread() {
				@Override
				public void run() {
					// A new thread needs its own Looper before Toast can be shown from it;
					// Looper.loop keeps that thread running while the toast is displayed.
					Looper.prepare();
					Toast.makeText(mContext, "很抱歉，应用出现异常，即将退出",
							Toast.LENGTH_LONG).show();
					Looper.loop();
				}
			}.start();
			// Holds the crashing thread three seconds so the toast appears before the previous
			// handler takes over.
			Thread.sleep(3000);
			Log.d(TAG, "finish application");
			defaultHandler.uncaughtException(thread, ex);
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.d(TAG, "finish application:"+e1.getMessage());
			defaultHandler.uncaughtException(thread, ex);
		}
	}
	
}

/*
 * Runs two setup steps on process start, channel-id loading and then crash-manager init, before
 * any activity is created.
 */
package meltavex.utils;

import android.app.Application;

import meltavex.utils.sdk.engine.unity3d.CrashManager;

/**
 * 应用启动：读取渠道号，安装崩溃上报
 */
public class GameApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		UserLostAnalysis.setChannelIDByTxtFile(this);
		CrashManager.getInstance().init(this);
	}
}

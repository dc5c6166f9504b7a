// Stand-in for the Toutiao tracking SDK's TeaAgent (not to be had): keeps its config and counts resumes and pauses.
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

public class TeaAgent {
	public static volatile TeaConfig config;
	public static volatile int resumeCount;
	public static volatile int pauseCount;

	public static void init(TeaConfig teaConfig) {
		config = teaConfig;
		Log.i("TeaAgent", "init " + teaConfig.appName + " channel " + teaConfig.channel + " aid " + teaConfig.aid);
	}

	public static void onResume(Context context) {
		resumeCount++;
		Log.i("TeaAgent", "onResume " + context);
	}

	public static void onPause(Context context) {
		pauseCount++;
		Log.i("TeaAgent", "onPause " + context);
	}
}

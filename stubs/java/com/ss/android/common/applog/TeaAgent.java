// Stand-in for the Toutiao tracking SDK's TeaAgent (not to be had): logs its config, resumes and pauses.
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

public class TeaAgent {
	public static void init(TeaConfig teaConfig) {
		Log.i("TeaAgent", "init " + teaConfig.appName + " channel " + teaConfig.channel + " aid " + teaConfig.aid);
	}

	public static void onResume(Context context) {
		Log.i("TeaAgent", "onResume " + context);
	}

	public static void onPause(Context context) {
		Log.i("TeaAgent", "onPause " + context);
	}
}

// Stand-in for Tencent YSDK's YSDKApi (channel SDK, not to be had): counts the resumes it is told of.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.util.Log;

public class YSDKApi {
	public static volatile int resumeCount;

	public static void onResume(Activity activity) {
		resumeCount++;
		Log.i("YSDKApi", "onResume " + activity);
	}
}

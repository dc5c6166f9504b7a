// Stand-in for Tencent YSDK's YSDKApi (channel SDK, not to be had): logs the resumes it is told of.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.util.Log;

public class YSDKApi {
	public static void onResume(Activity activity) {
		Log.i("YSDKApi", "onResume " + activity);
	}
}

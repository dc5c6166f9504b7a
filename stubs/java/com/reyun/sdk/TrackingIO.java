// Stand-in for the ReYun tracking SDK's TrackingIO (not to be had): logs the exits it is told of.
package com.reyun.sdk;

import android.util.Log;

public class TrackingIO {
	public static void exitSdk() {
		Log.i("TrackingIO", "exitSdk");
	}
}

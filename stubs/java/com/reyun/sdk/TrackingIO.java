// Stand-in for the ReYun tracking SDK's TrackingIO (not to be had): counts the exits it is told of.
package com.reyun.sdk;

import android.util.Log;

public class TrackingIO {
	public static volatile int exitCount;

	public static void exitSdk() {
		exitCount++;
		Log.i("TrackingIO", "exitSdk");
	}
}

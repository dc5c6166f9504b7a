// Stand-in for the YYH channel SDK's YYHSDKAPI (not to be had): records the splash it is asked to show.
package com.yyh.sdk;

import android.app.Activity;
import android.util.Log;

public class YYHSDKAPI {
	/** How many splashes were started, and the orientation and length (ms) of the last. */
	public static volatile int splashCount;
	public static volatile int splashOrientation;
	public static volatile int splashMillis;

	public static void startSplash(Activity activity, int orientation, int millis) {
		splashCount++;
		splashOrientation = orientation;
		splashMillis = millis;
		Log.i("YYHSDKAPI", "startSplash " + orientation + " " + millis + "ms");
	}
}

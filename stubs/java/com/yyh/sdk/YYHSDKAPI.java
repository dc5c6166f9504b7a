// Stand-in for the YYH channel SDK's YYHSDKAPI (not to be had): logs the splash it is asked to show.
package com.yyh.sdk;

import android.app.Activity;
import android.util.Log;

public class YYHSDKAPI {
	public static void startSplash(Activity activity, int orientation, int millis) {
		Log.i("YYHSDKAPI", "startSplash " + orientation + " " + millis + "ms");
	}
}

// Stand-in for Tencent X5's TbsLogClient (not to be had): the X5 log sink, writing to logcat; subclasses override it.
package com.tencent.smtt.utils;

import android.content.Context;
import android.util.Log;

public class TbsLogClient {
	public TbsLogClient(Context context) {
		Log.v("TbsLogClient", "log client for " + context.getPackageName());
	}

	public void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}

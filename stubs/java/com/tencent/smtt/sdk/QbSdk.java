// Stand-in for Tencent X5's QbSdk (not to be had): there is no X5 core here, so initX5Environment
// reports the core init finished and the X5 web view not enabled (the system WebView is used);
// writes a line through the log client it is given.
package com.tencent.smtt.sdk;

import android.content.Context;

import com.tencent.smtt.utils.TbsLogClient;

public class QbSdk {
	public interface PreInitCallback {
		void onCoreInitFinished();

		void onViewInitFinished(boolean x5Enabled);
	}

	public static void initX5Environment(Context context, PreInitCallback callback) {
		callback.onCoreInitFinished();
		callback.onViewInitFinished(false);
	}

	public static void setTbsLogClient(TbsLogClient client) {
		client.i("QbSdk", "log client set");
	}
}

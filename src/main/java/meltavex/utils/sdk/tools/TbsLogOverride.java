/*
 * Log client subclass that sends info, warning and error calls straight to Android logcat under
 * the caller's tag.
 */
package meltavex.utils.sdk.tools;

import android.content.Context;
import android.util.Log;

import com.tencent.smtt.utils.TbsLogClient;

/**
 * X5 内核日志输出到 logcat
 */
public class TbsLogOverride extends TbsLogClient {

	public TbsLogOverride(Context context) {
		super(context);
	}

	@Override
	public void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	@Override
	public void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	@Override
	public void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}

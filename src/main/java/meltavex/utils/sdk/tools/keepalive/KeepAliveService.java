/*
 * A Service that returns START_STICKY, so the system recreates it after killing it, and that
 * offers no binding.
 */
package meltavex.utils.sdk.tools.keepalive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 保活服务：被系统回收后自动重启，使进程保持存活
 */
public class KeepAliveService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

package meltavex.utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import meltavex.utils.stub.StatServer;

/**
 * 启动游戏：mvn -q test -Dtest=GameStart
 * 以 AndroidManifest.xml 的启动入口（含 Application）在 Robolectric 中启动，像玩家一样允许权限请求，并打印屏幕内容。
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() throws Exception {
		try (StatServer stats = new StatServer()) {
			stats.useAsProxy();
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity activity = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			print("启动: " + activity.getClass().getSimpleName() + ", 渠道 " + UserLostAnalysis.channelID);

			ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
			if (request != null) {
				print("权限请求: " + Arrays.toString(request.requestedPermissions) + " -> 允许");
				int[] granted = new int[request.requestedPermissions.length];
				Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
				activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
			}
			String shown = "";
			for (int i = 0; i < 8; i++) {
				idle(400);
				String screen = text(activity, "splash_desc").replace('\n', ' ') + " | " + text(activity, "splash_loading");
				if (!screen.equals(shown)) {
					print("闪屏: " + screen);
					shown = screen;
				}
			}
		}
	}

	static void idle(long ms) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity activity, String id) {
		View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
		return view instanceof TextView ? ((TextView) view).getText().toString() : "";
	}

	static void print(String line) {
		System.out.println(line);
	}
}

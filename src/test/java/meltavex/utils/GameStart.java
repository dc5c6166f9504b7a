/*
 * Runs the app end to end in Robolectric and prints what happens; it has no assertions. It starts
 * the launcher activity the manifest declares, grants every permission that activity last asked
 * for, and prints the splash text whenever it changes. It then drives platform 106 through
 * UnitySDKUtilAction the way a Unity script would. Login, user info and purchase each go through
 * UnityListener.call, which waits for the listener's answer count to move. Every wait goes through
 * idle, and the StatServer and AccountServer exist only inside the try-with-resources block.
 */
package meltavex.utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.stub.AccountServer;
import com.unity3d.player.UnityPlayer;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.platform.Platform;
import meltavex.utils.stub.StatServer;

/**
 * 启动游戏：mvn -q test -Dtest=GameStart
 * 以 AndroidManifest.xml 的启动入口（含 Application）在 Robolectric 中启动，像玩家一样允许权限请求，并打印屏幕内容；
 * 然后像 Unity 的 C# 脚本一样：初始化 UC 单机平台、登录、取用户信息、购买、进入游戏、隐藏闪屏，打印每个回调。
 * 本地的统计服务器和 UC 账号服务器随之启动、结束（通过代理设置访问，请求不离开本机）。
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() throws Exception {
		// The same key goes to AccountServer and into the platform JSON below;
		// UCSinglePlatformTest shows that a server with a different key makes login answer
		// onError.
		String apiKey = "uc-single-api-key";
		// Both servers close when the block ends, in reverse order of declaration, before the
		// proxy ports are reset below.
		try (StatServer stats = new StatServer(); AccountServer account = new AccountServer(apiKey, stats)) {
			// This is called before the activity is built, so requests made during launch are
			// covered as well.
			stats.useAsProxy();
			// The launcher activity is taken from the manifest instead of being named, so the run
			// starts whatever entry the manifest declares.
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			// setup() takes the activity through create, start and resume. If the manifest had no
			// launcher, launch would be null and getComponent would throw here.
			Activity activity = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			print("启动: " + activity.getClass().getSimpleName() + ", 渠道 " + UserLostAnalysis.channelID);

			// Only the last request is answered. The permissions are granted in the shadow
			// application first, so later permission checks agree with the result handed to the
			// callback.
			ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
			if (request != null) {
				print("权限请求: " + Arrays.toString(request.requestedPermissions) + " -> 允许");
				// There is one result per requested name, all PERMISSION_GRANTED; for example, two
				// names give {0, 0}.
				int[] granted = new int[request.requestedPermissions.length];
				Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
				activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
			}
			// The splash is read five times, 400 ms apart, and printed only when the combined text
			// differs from the last print, so a steady screen prints once.
			String shown = "";
			for (int i = 0; i < 5; i++) {
				idle(400);
				// text gives "" for a missing view, so before the splash exists this reads " | ".
				String screen = text(activity, "splash_desc").replace('\n', ' ') + " | " + text(activity, "splash_loading");
				if (!screen.equals(shown)) {
					print("闪屏: " + screen);
					shown = screen;
				}
			}

			// Unity 的 C# 脚本：创建 UnitySDKUtilAction，按平台 JSON 初始化
			UnitySDKUtilAction sdk = new UnitySDKUtilAction();
			// The JSON is keyed by platform id; getPlatform(106) depends on the "106" entry and
			// its CpId, GameId and apiKey.
			sdk.init(activity, "sdk-key", "{\"106\":{\"CpId\":\"0\",\"GameId\":\"654321\",\"apiKey\":\"" + apiKey + "\"}}");
			Platform uc = sdk.getPlatform(106);
			// This lets init's main-looper posts run before the platform is used;
			// UCSinglePlatformTest shows that a login before this idle answers cancel.
			idle(100);
			print("平台: " + uc.name() + " (id " + uc.id() + ")");
			UnityListener unity = new UnityListener();

			// Each call blocks for up to 5 s until onComplete, onError or onCancel fires, so login
			// finishes before user info is requested.
			unity.call("登录", () -> uc.authorize(new HashMap<String, Object>(), unity));
			unity.call("用户信息", () -> uc.getUserInfor("userinfo", unity));
			// UCSinglePlatformTest shows the amount "6" reaching the UC SDK as "6.00".
			HashMap<String, Object> order = new HashMap<String, Object>();
			order.put("order", "MG20261210001");
			order.put("amount", "6");
			order.put("notifyUrl", "http://127.0.0.1/pay/notify");
			order.put("ProductName", "60000金币");
			order.put("appname", "满贯捕鱼");
			unity.call("购买", () -> uc.purchase(order, unity));

			HashMap<String, Object> role = new HashMap<String, Object>();
			role.put("gameID", "10086");
			role.put("nickName", "捕鱼达人");
			role.put("channel", String.valueOf(UserLostAnalysis.channelID));
			role.put("level", "12");
			// The method is looked up on Platform with the exact parameter types HashMap and
			// ISDKResponseListener; invoke returns the Boolean that is printed.
			Method enterGame = Platform.class.getDeclaredMethod("enterGame", HashMap.class, ISDKResponseListener.class);
			enterGame.setAccessible(true); // JNI 不受 protected 限制
			// UCGameSdk.lastRoleData shows what the platform built from the role map.
			print("进入游戏: " + enterGame.invoke(uc, role, unity) + ", UC 收到角色数据 " + UCGameSdk.lastRoleData);

			DeviceUtil device = new DeviceUtil();
			print("网络: " + device.getApnType() + ", 语言: " + device.getLocalLanguage() + ", 版本: " + device.getVersionName());
			// The 500 ms idle lets the hide run before the splash_frame lookup checks whether the
			// view is gone.
			device.HideSysLuanchView();
			idle(500);
			print("隐藏闪屏: " + (activity.findViewById(activity.getResources()
					.getIdentifier("splash_frame", "id", activity.getPackageName())) == null ? "已隐藏" : "仍显示"));
			// The step report goes to StatServer on another thread; the 300 ms idle gives it time
			// to arrive before received is printed.
			device.triggerStep(1);
			idle(300);
			print("统计上报: " + stats.received);
			for (String[] message : UnityPlayer.sentMessages) {
				print("UnitySendMessage: " + Arrays.toString(message));
			}
			print("UC 账号服务器收到 " + account.received.size() + " 次验证");
		}
		// This runs after both servers have closed and leaves the proxy ports at 9, the same as
		// the other tests' teardown.
		System.setProperty("http.proxyPort", "9");
		System.setProperty("https.proxyPort", "9");
	}

	/** Unity 一侧的回调：打印每个回答 */
	static class UnityListener implements ISDKResponseListener {
		/**
		 * This counts onComplete, onError and onCancel. onCallCSFunc does not count, so it never
		 * ends a wait. The counter is atomic so that counts made on another thread are seen by the
		 * waiting loop.
		 */
		final AtomicInteger answers = new AtomicInteger();

		/** 调用平台方法，等待它的回答（最多 5 秒） */
		void call(String what, java.util.concurrent.Callable<Boolean> action) throws Exception {
			// The count is taken before the action so the wait is for this call's answer. The loop
			// runs at most 50 idles of 100 ms, about 5 s, and returns quietly on timeout. The
			// action's Boolean is discarded.
			int before = answers.get();
			print(what + ":");
			action.call();
			for (int i = 0; i < 50 && answers.get() == before; i++) {
				idle(100);
			}
		}

		@Override
		public void onComplete(Platform type, int overTag, HashMap<String, Object> res) {
			print("  onComplete(" + overTag + ") " + res);
			answers.incrementAndGet();
		}

		@Override
		public void onError(Platform type, int overTag, Throwable throwable) {
			print("  onError(" + overTag + ") " + throwable.getMessage());
			answers.incrementAndGet();
		}

		@Override
		public void onCancel(Platform type, int overTag) {
			print("  onCancel(" + overTag + ")");
			answers.incrementAndGet();
		}

		@Override
		public void onCallCSFunc(Platform type, int overTag, HashMap<String, Object> map) {
			print("  onCallCSFunc(" + overTag + ") " + map);
		}

		@Override
		public void setRequestId(int requestid) {
		}
	}

	/** 等待 ms 毫秒：后台线程按真实时间，主线程消息按 Robolectric 的时钟 */
	static void idle(long ms) throws InterruptedException {
		// This runs what is already queued, then sleeps in real time so background threads
		// progress, then advances the Robolectric clock by the same ms so posts due in that span
		// run.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	static String text(Activity activity, String id) {
		View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
		// This returns "" for an unknown id or a view that is not a TextView, so callers can
		// concatenate without null checks.
		return view instanceof TextView ? ((TextView) view).getText().toString() : "";
	}

	static void print(String line) {
		System.out.println(line);
	}
}

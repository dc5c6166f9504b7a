/*
 * Drives DeviceUtil's calls against a launched UnityPlayerMainActiviy under Robolectric. It checks
 * the dialogs, intents, alarms, notifications, files and messages to Unity those calls produce.
 * Each test launches a fresh activity with phone-state and storage permissions granted and clears
 * the recorded Unity messages, and every launched activity is closed afterwards. Two custom
 * shadows record postUrl's arguments and return memory info chosen by the test. Work posted to the
 * main thread runs when the test idles the main looper for a few milliseconds.
 */
package meltavex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bt.sdk.BTSDKManager;
import com.unity3d.player.UnityPlayer;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.wett.cooperation.container.TTSDKV2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

import meltavex.utils.sdk.engine.unity3d.UnityPlayerMainActiviy;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.engine.unity3d.WebViewActivity;
import meltavex.utils.sdk.tools.PlatformID;
import meltavex.utils.sdk.tools.keepalive.KeepAliveService;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

	/** Keeps what WebView.postUrl is given (Robolectric's WebView does not). */
	@Implements(WebView.class)
	public static class ShadowPostWebView extends ShadowWebView {
		/**
		 * Filled by postUrl so the test can read what was posted.
		 */
		String postedUrl;
		byte[] postedData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			postedData = postData;
		}
	}

	/** Answers getProcessMemoryInfo with what the test gives (Robolectric's ActivityManager answers null). */
	@Implements(ActivityManager.class)
	public static class ShadowMemoryActivityManager extends ShadowActivityManager {
		/**
		 * Static so the test can set it before DeviceUtil asks. Null makes getProcessMemoryInfo
		 * answer null.
		 */
		static Debug.MemoryInfo[] memoryInfos;

		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			return memoryInfos;
		}
	}

	private UnityPlayerMainActiviy activity;
	/**
	 * Every controller launched in the test, so all of them are closed, not only the latest.
	 */
	private final List<ActivityController<UnityPlayerMainActiviy>> launched = new ArrayList<ActivityController<UnityPlayerMainActiviy>>();
	private DeviceUtil util;

	@Before
	public void launch() {
		activity = launchActivity();
		util = new DeviceUtil();
		// sentMessages is static and would otherwise still hold earlier tests' messages.
		UnityPlayer.sentMessages.clear();
	}

	private UnityPlayerMainActiviy launchActivity() {
		// READ_PHONE_STATE is what lets getIMEI return the device id in deviceFacts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		launched.add(Robolectric.buildActivity(UnityPlayerMainActiviy.class).setup());
		return launched.get(launched.size() - 1).get();
	}

	/** Destroys the activities, so that their splash timers post nothing into the next test's start. */
	@After
	public void destroyActivities() {
		for (ActivityController<UnityPlayerMainActiviy> c : launched) {
			c.close();
		}
	}

	private static void idle(long ms) {
		// Advances the main looper's clock by ms and runs what falls due, which is how delayed
		// posts such as the splash hide run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static boolean splashShown(Activity a) {
		// The splash counts as shown while a view with the id named splash_frame is in the layout.
		return a.findViewById(a.getResources().getIdentifier("splash_frame", "id", a.getPackageName())) != null;
	}

	/** True when the activity passes the back key on to Activity, which starts tracking it. */
	private static boolean backAllowed(Activity a) {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// Activity.onKeyDown sets this flag on a back key it handles. If the game's onKeyDown
		// keeps the key, the flag stays clear.
		return (back.getFlags() & KeyEvent.FLAG_START_TRACKING) != 0;
	}

	@Test
	public void hideSysLuanchViewHidesLoadingAndLogoSplashAndAllowsBackKey3sLater() throws Exception {
		assertTrue(splashShown(activity));
		// Right after launch the splash is up and back is blocked.
		assertFalse(backAllowed(activity));
		util.HideSysLuanchView();
		idle(300);
		// The splash goes within 300 ms of looper time, but back stays blocked.
		assertFalse(splashShown(activity));
		assertFalse(backAllowed(activity));

		UnityPlayerMainActiviy later = launchActivity();
		assertTrue(splashShown(later));
		// A new DeviceUtil hides the newer activity's splash 10 ms after the call.
		new DeviceUtil().HideSysLuanchView();
		idle(10);
		assertFalse(splashShown(later));

		// Back is unblocked without idling the looper, so the test waits in real time, up to 4 s,
		// for the release about 3 s after the hide.
		long end = System.currentTimeMillis() + 4000;
		while (!backAllowed(activity) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(backAllowed(activity));
	}

	@Test
	public void clipboardRoundTrip() {
		// An empty clipboard reads back as the text null.
		assertEquals("null", util.CopyClipboardToText());
		util.CopyTextToClipboard("邀请码 8848");
		// The copy takes effect once the main looper runs.
		idle(10);
		assertEquals("邀请码 8848", util.CopyClipboardToText());
	}

	@Test
	public void messageBoxAnswersUnityTrueForOkAndFalseForCancel() {
		// OK is pressed on the first dialog and Cancel on the second.
		int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE };
		for (int button : buttons) {
			// Arguments after the labels are the Unity object and the OK and Cancel method names.
			util.showMessageBox(0, "提示", "确定退出？", "确定", "取消", "GameRoot", "OnOk", "OnCancel");
			idle(10);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("确定退出？", shadowOf(dialog).getMessage().toString());
			dialog.getButton(button).performClick();
			idle(10);
		}
		// both buttons answer through the one callback, the argument tells which was pressed
		assertArrayEquals(new String[] { "GameRoot", "OnCancel", "true" }, UnityPlayer.sentMessages.get(0));
		assertArrayEquals(new String[] { "GameRoot", "OnCancel", "false" }, UnityPlayer.sentMessages.get(1));
	}

	@Test
	public void apnTypeOfWifiAnd4G() {
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Wi-Fi gives WIFI, and a mobile network of subtype LTE gives 4G.
		assertEquals("WIFI", util.getApnType());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		assertEquals("4G", util.getApnType());
	}

	@Test
	public void scheduledNotificationIsShownByNoticeServiceAndCleaned() {
		NotificationManager nm = activity.getSystemService(NotificationManager.class);
		// Started with no intent, the service shows nothing.
		Robolectric.buildService(NoticeService.class).create().get().onStartCommand(null, 0, 1);
		assertEquals(0, shadowOf(nm).size());

		// Schedules notification 7 through an alarm 60000 ms ahead. The test then starts
		// NoticeService with the alarm's saved intent, as the alarm would.
		util.sendNotification(7, 60000, "免费金币", "快来领取今日金币", false);
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		Intent scheduled = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		Robolectric.buildService(NoticeService.class, scheduled).create().startCommand(0, 1);

		Notification shown = shadowOf(nm).getNotification(7);
		assertEquals("免费金币", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("快来领取今日金币", shown.extras.getString(Notification.EXTRA_TEXT));
		// The small icon is the app_icon drawable.
		assertEquals(activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName()),
				shown.getSmallIcon().getResId());

		// cleanNotification removes both the pending alarm and the shown notification.
		util.cleanNotification(7);
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void installGivesFileProviderUri() throws Exception {
		File apk = new File(activity.getCacheDir(), "update.apk");
		Files.write(apk.toPath(), "PK-apk".getBytes(StandardCharsets.UTF_8));
		util.installApplication(apk.getAbsolutePath());
		idle(10);

		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The content URI is the provider authority followed by the file's absolute path, and read
		// permission on it is granted.
		assertEquals("content://com.welbedex.aligames.fileprovider" + apk.getAbsolutePath(), install.getData().toString());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	@Config(shadows = ShadowPostWebView.class)
	public void webActivityShowsUrlOrPostsData() {
		// A URL with empty post arguments is loaded with GET. With an empty first argument, the
		// second is posted with the third as UTF-8 body bytes.
		util.startWebActivity("http://example.com/notice", "", "");
		WebView shown = webViewOf(shadowOf(activity).getNextStartedActivity());
		assertEquals("http://example.com/notice", shadowOf(shown).getLastLoadedUrl());

		util.startWebActivity("", "http://example.com/pay", "order=1&sum=6");
		ShadowPostWebView posted = Shadow.extract(webViewOf(shadowOf(activity).getNextStartedActivity()));
		assertEquals("http://example.com/pay", posted.postedUrl);
		assertEquals("order=1&sum=6", new String(posted.postedData, StandardCharsets.UTF_8));
	}

	private static WebView webViewOf(Intent intent) {
		// The started intent is replayed into WebViewActivity, whose WebView is the first child of
		// the content view.
		Activity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		return (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	@Config(qualifiers = "zh-rCN", shadows = ShadowMemoryActivityManager.class)
	public void deviceFacts() {
		// The zh-rCN qualifier gives the language zh.
		assertEquals("zh", util.getLocalLanguage());
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// The device ID is the ANDROID_ID secure setting.
		assertEquals("a1b2c3", util.getDeviceID());
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
		shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		assertEquals("02:11:22:33:44:55", util.getWifiMac());
		ShadowTelephonyManager phone = shadowOf(activity.getSystemService(TelephonyManager.class));
		phone.setDeviceId("866123456789012");
		assertEquals("866123456789012", util.getIMEI());
		phone.setReadPhoneStatePermission(false); // the player refused the phone permission
		// With the permission refused, getIMEI returns an empty string instead of throwing.
		assertEquals("", util.getIMEI());

		ShadowMemoryActivityManager.memoryInfos = null;
		// Null memory info gives the failure text.
		assertEquals("Get Memory Failed!", util.getMemoryInfo());
		Debug.MemoryInfo memory = new Debug.MemoryInfo();
		memory.dalvikPss = 2048;
		memory.dalvikPrivateDirty = 1536;
		ShadowMemoryActivityManager.memoryInfos = new Debug.MemoryInfo[] { memory };
		// PSS and private dirty are given in KiB and shown in MiB: 2048 becomes 2 and 1536 becomes
		// 1.5.
		assertEquals("Pss:2, Private:1.5", util.getMemoryInfo());

		assertEquals("1.0.0", util.getVersionName());
		long launches = util.getLaunchCount();
		// Each setChannelIDByTxtFile call counts one more launch.
		UserLostAnalysis.setChannelIDByTxtFile(RuntimeEnvironment.getApplication()); // as the next app start does
		assertEquals(launches + 1, util.getLaunchCount());
		// 1 for an installed package, 0 otherwise.
		assertEquals(1, util.isPackageInstalled(activity.getPackageName()));
		assertEquals(0, util.isPackageInstalled("com.example.not.installed"));
	}

	@Test
	public void callsOpensUrlsAndRestarts() {
		util.CallPhone("10086");
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// CallPhone starts ACTION_CALL with a tel: URI.
		assertEquals("tel:10086", call.getDataString());

		Intent browsable = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://dl/business"))
				.addCategory(Intent.CATEGORY_DEFAULT).addCategory(Intent.CATEGORY_BROWSABLE);
		// 0 until some activity resolves a default, browsable VIEW intent for the URL, then 1.
		assertEquals(0, util.CanOpenUrl("weixin://dl/business"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browsable, new ResolveInfo());
		assertEquals(1, util.CanOpenUrl("weixin://dl/business"));
		// OpenUrl starts a VIEW intent with FLAG_ACTIVITY_NEW_TASK for this URL, but starts
		// nothing for the ftp one.
		util.OpenUrl("alipays://platformapi/startapp");
		Intent alipay = shadowOf(activity).getNextStartedActivity();
		assertEquals("alipays://platformapi/startapp", alipay.getDataString());
		assertTrue((alipay.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		util.OpenUrl("ftp://example.com/a");
		assertNull(shadowOf(activity).getNextStartedActivity());

		// RestartGame returns true, schedules an alarm that relaunches the main activity, finishes
		// the activity and kills the process.
		assertTrue(util.RestartGame());
		Intent relaunch = shadowOf(shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation)
				.getSavedIntent();
		assertEquals(UnityPlayerMainActiviy.class.getName(), relaunch.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void progressAndNetworkErrorDialogs() {
		// true shows a progress dialog and false dismisses it.
		util.openProgressDlg(true);
		idle(10);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		util.openProgressDlg(false);
		idle(10);
		assertFalse(progress.isShowing());

		// Shows the network-error dialog. Its positive button sends the retry method with an empty
		// argument.
		util.OpenDeviceApn("GameRoot", "OnNetOk", "OnNetRetry");
		idle(10);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("无法连接到网络，请重试！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertArrayEquals(new String[] { "GameRoot", "OnNetRetry", "" }, UnityPlayer.sentMessages.get(0));
	}

	@Test
	public void screenShotMovedIntoGameFolder() throws Exception {
		File shot = new File(activity.getCacheDir(), "shot.png");
		Files.write(shot.toPath(), "PNG".getBytes(StandardCharsets.UTF_8));
		// The shot moves into the 游戏截图 folder under public Pictures, and the source file is
		// removed.
		util.screenShot(shot.getPath(), "捕鱼.png");
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "游戏截图");
		assertEquals("PNG", new String(Files.readAllBytes(new File(folder, "捕鱼.png").toPath()), StandardCharsets.UTF_8));
		assertFalse(shot.exists());

		// a copy that fails keeps the screenshot
		Files.write(shot.toPath(), "PNG".getBytes(StandardCharsets.UTF_8));
		// A name inside a folder that does not exist makes the copy fail, and the source stays.
		util.screenShot(shot.getPath(), "无此目录/捕鱼.png");
		assertTrue(shot.exists());
		shot.delete();

		// The source was deleted just before, so nothing appears in the folder.
		util.screenShot(shot.getPath(), "missing.png");
		assertFalse(new File(folder, "missing.png").exists());
	}

	@Test
	public void x5MasterKeyAdAndKeepAlive() {
		// Launching the activity starts KeepAliveService.
		assertEquals(KeepAliveService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

		// InitX5 logs that the core finished initialising and sets a log client.
		util.InitX5();
		assertTrue(logged("SDKUtilAction", "X5 core init finished"));
		assertTrue(logged("QbSdk", "log client set"));

		new UnitySDKUtilAction();
		util.OpenMasterKey_CP();
		// Outside the MASTERKEY channel the ad call logs nothing. With MASTERKEY set, the request
		// is made and its failure is logged.
		assertFalse(logged("SDKUtilAction", "广告请求失败"));
		UserLostAnalysis.channelID = PlatformID.MASTERKEY.getPlatformID();
		util.OpenMasterKey_CP();
		assertTrue(logged("SDKUtilAction", "广告请求失败"));
		// The static instance is cleared so later tests start without it.
		UnitySDKUtilAction.instance = null;
	}

	private static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
	}

	@Test
	public void channelRoleUploadForVivoXAreaAndTT() {
		// Channel XAREA, 297, sends GameID, NickName and RoleLevel, followed by the channel id as
		// text and a fixed game name.
		UserLostAnalysis.channelID = PlatformID.XAREA.getPlatformID();
		util.UploadUserData("{\"GameID\":\"10086\",\"NickName\":\"渔王\",\"RoleLevel\":\"12\"}");
		assertArrayEquals(new String[] { "10086", "渔王", "12", "297", "满贯捕鱼" }, BTSDKManager.roleData);

		// Channel 294 with type 2 reports an enter event. Level is parsed to int 12, vip to 3,
		// cannon level to long 300, and the score is wrapped as {"balance":"8800"}.
		UserLostAnalysis.channelID = 294;
		util.UploadUserData("{\"type\":\"2\",\"GameID\":\"10086\",\"NickName\":\"渔王\",\"RoleLevel\":\"12\","
				+ "\"CannonLevel\":\"300\",\"vipLevel\":\"3\",\"userScore\":\"8800\"}");
		assertEquals(Arrays.<Object>asList("enter", 0, "", "10086", "渔王", 12, 3, 300L, "{\"balance\":\"8800\"}"),
				TTSDKV2.roleInfo);

		// Channel 149 reports a role whose area id is the channel id as text and whose area name
		// is the fixed game name.
		UserLostAnalysis.channelID = 149;
		util.UploadUserData("{\"GameID\":\"10086\",\"NickName\":\"渔王\",\"RoleLevel\":\"12\"}");
		VivoRoleInfo role = VivoUnionSDK.reportedRoleInfo;
		assertNotNull(role);
		assertEquals("10086", role.getRoleId());
		assertEquals("渔王", role.getRoleName());
		assertEquals("12", role.getRoleLevel());
		assertEquals("149", role.getServiceAreaId());
		assertEquals("满贯捕鱼", role.getServiceAreaName());
	}
}

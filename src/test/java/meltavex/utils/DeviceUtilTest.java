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
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import meltavex.utils.sdk.engine.unity3d.UnityPlayerMainActiviy;
import meltavex.utils.sdk.engine.unity3d.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

	/** Keeps what WebView.postUrl is given (Robolectric's WebView does not). */
	@Implements(WebView.class)
	public static class ShadowPostWebView extends ShadowWebView {
		String postedUrl;
		byte[] postedData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			postedData = postData;
		}
	}

	private UnityPlayerMainActiviy activity;
	private DeviceUtil util;

	@Before
	public void launch() {
		activity = launchActivity();
		util = new DeviceUtil();
		UnityPlayer.sentMessages.clear();
	}

	private static UnityPlayerMainActiviy launchActivity() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return Robolectric.buildActivity(UnityPlayerMainActiviy.class).setup().get();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static boolean splashShown(Activity a) {
		return a.findViewById(a.getResources().getIdentifier("splash_frame", "id", a.getPackageName())) != null;
	}

	/** True when the activity passes the back key on to Activity, which starts tracking it. */
	private static boolean backAllowed(Activity a) {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		return (back.getFlags() & KeyEvent.FLAG_START_TRACKING) != 0;
	}

	@Test
	public void hideSysLuanchViewHidesLoadingAndLogoSplashAndAllowsBackKey3sLater() throws Exception {
		assertTrue(splashShown(activity));
		assertFalse(backAllowed(activity));
		util.HideSysLuanchView();
		idle(300);
		assertFalse(splashShown(activity));
		assertFalse(backAllowed(activity));

		UnityPlayerMainActiviy later = launchActivity();
		assertTrue(splashShown(later));
		new DeviceUtil().HideSysLuanchView();
		idle(10);
		assertFalse(splashShown(later));

		long end = System.currentTimeMillis() + 4000;
		while (!backAllowed(activity) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(backAllowed(activity));
	}

	@Test
	public void clipboardRoundTrip() {
		assertEquals("null", util.CopyClipboardToText());
		util.CopyTextToClipboard("邀请码 8848");
		idle(10);
		assertEquals("邀请码 8848", util.CopyClipboardToText());
	}

	@Test
	public void messageBoxAnswersUnityTrueForOkAndFalseForCancel() {
		int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE };
		for (int button : buttons) {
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
		assertEquals("WIFI", util.getApnType());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		assertEquals("4G", util.getApnType());
	}

	@Test
	public void scheduledNotificationIsShownByNoticeServiceAndCleaned() {
		NotificationManager nm = activity.getSystemService(NotificationManager.class);
		Robolectric.buildService(NoticeService.class).create().get().onStartCommand(null, 0, 1);
		assertEquals(0, shadowOf(nm).size());

		util.sendNotification(7, 60000, "免费金币", "快来领取今日金币", false);
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		Intent scheduled = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		Robolectric.buildService(NoticeService.class, scheduled).create().startCommand(0, 1);

		Notification shown = shadowOf(nm).getNotification(7);
		assertEquals("免费金币", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("快来领取今日金币", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName()),
				shown.getSmallIcon().getResId());

		util.cleanNotification(7);
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void installGivesFileProviderUriThatServesTheApk() throws Exception {
		File apk = new File(activity.getCacheDir(), "update.apk");
		Files.write(apk.toPath(), "PK-apk".getBytes(StandardCharsets.UTF_8));
		util.installApplication(apk.getAbsolutePath());
		idle(10);

		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content://com.welbedex.aligames.fileprovider" + apk.getAbsolutePath(), install.getData().toString());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// left open: closing a ParcelFileDescriptor under Robolectric needs --add-opens java.base/java.io
		InputStream in = activity.getContentResolver().openInputStream(install.getData());
		assertEquals("PK-apk", new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	@Config(shadows = ShadowPostWebView.class)
	public void webActivityShowsUrlOrPostsData() {
		util.startWebActivity("http://example.com/notice", "", "");
		WebView shown = webViewOf(shadowOf(activity).getNextStartedActivity());
		assertEquals("http://example.com/notice", shadowOf(shown).getLastLoadedUrl());

		util.startWebActivity("", "http://example.com/pay", "order=1&sum=6");
		ShadowPostWebView posted = Shadow.extract(webViewOf(shadowOf(activity).getNextStartedActivity()));
		assertEquals("http://example.com/pay", posted.postedUrl);
		assertEquals("order=1&sum=6", new String(posted.postedData, StandardCharsets.UTF_8));
	}

	private static WebView webViewOf(Intent intent) {
		Activity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		return (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void vivoChannelUploadsRoleInfo() {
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

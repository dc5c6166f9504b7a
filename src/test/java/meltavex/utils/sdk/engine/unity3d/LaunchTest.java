/*
 * Tests how UnityPlayerMainActiviy starts. The first launch asks for two permissions before
 * showing anything, then shows a loading splash with a tip and a percentage. A later launch shows
 * the splash without the tip. An intent brought to the front finishes at once. Each activity built
 * through launch is kept so the After method can close it, and the static repeat-create flag is
 * reset by reflection because it outlives a test.
 */
package meltavex.utils.sdk.engine.unity3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import meltavex.utils.UserLostAnalysis;
import meltavex.utils.sdk.tools.PlatformID;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private static final String[] PERMISSIONS = {
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * Every controller is collected so clearRepeatFlag can close all of them, including the second
	 * launch in the first test.
	 */
	private final List<ActivityController<UnityPlayerMainActiviy>> launched = new ArrayList<ActivityController<UnityPlayerMainActiviy>>();

	private UnityPlayerMainActiviy launch(Intent intent) {
		launched.add(Robolectric.buildActivity(UnityPlayerMainActiviy.class, intent).setup());
		return launched.get(launched.size() - 1).get();
	}

	@After
	public void clearRepeatFlag() throws Exception {
		for (ActivityController<UnityPlayerMainActiviy> c : launched) {
			c.close(); // their splash timers post nothing into the next test's start
		}
		// mRepeatCreate is static and the brought-to-front test sets it, so it must go back to
		// false after each test.
		Field f = UnityPlayerMainActiviy.class.getDeclaredField("mRepeatCreate");
		f.setAccessible(true);
		f.set(null, false);
	}

	private static View view(Activity a, String name) {
		return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
	}

	/**
	 * This idles every 50 ms until ms of real time pass, then once more so posts made during the
	 * last sleep also run. Unlike GameStart.idle, it never advances the Robolectric clock.
	 */
	private static void idleFor(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstLaunchAsksPermissionsThenShowsLoadingSplashAndLaterLaunchShowsLogo() throws Exception {
		assertEquals(PlatformID.UCDS.getPlatformID(), UserLostAnalysis.channelID);

		UnityPlayerMainActiviy first = launch(null);
		ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
		assertArrayEquals(PERMISSIONS, request.requestedPermissions);
		// Until the permission result arrives, the layout has no splash_frame.
		assertNull(view(first, "splash_frame"));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		// Request code 1 is passed directly rather than read from request.requestCode.
		first.onRequestPermissionsResult(1, PERMISSIONS,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		idleFor(1000);

		assertNotNull(view(first, "splash_frame"));
		String tip = ((TextView) view(first, "splash_desc")).getText().toString();
		assertTrue(tip, tip.contains("\n"));
		String loading = ((TextView) view(first, "splash_loading")).getText().toString();
		// There are two spaces before the number. Not being "Loading  0%" shows that progress
		// moved during the one-second idle.
		assertTrue(loading, loading.matches("Loading  \\d+%"));
		assertFalse(loading.equals("Loading  0%"));
		// isFirstLauch reads 2 after the first launch; the 1 here is only the default for a
		// missing key.
		assertEquals(2, first.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE).getInt("isFirstLauch", 1));

		UnityPlayerMainActiviy second = launch(null);
		assertNotNull(view(second, "splash_frame"));
		// The second launch shares the application and its preferences, so the stored flag gives
		// the splash without the tip view.
		assertNull(view(second, "splash_desc"));
	}

	@Test
	public void ucChannelBroughtToFrontFinishesAtOnce() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		// With FLAG_ACTIVITY_BROUGHT_TO_FRONT, the activity finishes at once, sets the repeat flag
		// and never adds the splash.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnityPlayerMainActiviy.class)
				.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		UnityPlayerMainActiviy activity = launch(intent);

		assertTrue(activity.isFinishing());
		assertTrue(UnityPlayerMainActiviy.getRepeatCreate());
		assertNull(view(activity, "splash_frame"));
	}
}

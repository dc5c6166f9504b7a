/*
 * Tests the reports that UserLostAnalysis and CrashManager send, using a local StatServer that
 * keeps each received report as a key-value map. Before each test, UserLostAnalysis's static step
 * state is reset by reflection, because it outlives a single test. The two phone permissions are
 * granted and UnityPlayerMainActiviy is set up. Background sends are awaited with waitFor, which
 * idles the main looper while polling. After each test the activity and server close and the proxy
 * ports are set to 9.
 */
package meltavex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import meltavex.utils.sdk.engine.unity3d.CrashManager;
import meltavex.utils.sdk.engine.unity3d.UnityPlayerMainActiviy;
import meltavex.utils.sdk.tools.CommonTool;
import meltavex.utils.sdk.tools.DES;
import meltavex.utils.stub.StatServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	private StatServer server;
	private Application app;
	private ActivityController<UnityPlayerMainActiviy> controller;

	/**
	 * This reads private static fields of UserLostAnalysis by name; value turns a missing name
	 * into an AssertionError, so a renamed field fails the test.
	 */
	private static Field field(String name) throws NoSuchFieldException {
		Field f = UserLostAnalysis.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static Object value(String name) {
		try {
			return field(name).get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Before
	public void startServerAndActivity() throws Exception {
		// currentStep goes back to -1 and both step-2 maps are emptied, so no earlier test's step
		// suppresses a report here.
		field("currentStep").set(null, -1);
		((Map<?, ?>) value("step_2_Count")).clear();
		((Map<?, ?>) value("step_2_Status")).clear();
		server = new StatServer();
		server.useAsProxy();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The activity is built after the permissions and proxy are in place, so launch does not
		// stop at a permission request.
		controller = Robolectric.buildActivity(UnityPlayerMainActiviy.class).setup();
	}

	@After
	public void stopServer() {
		controller.close(); // its splash timers post nothing into the next test's start
		server.close();
		System.setProperty("http.proxyPort", "9");
		System.setProperty("https.proxyPort", "9");
	}

	/**
	 * This polls every 20 ms, idling the main looper each time, until the condition holds or ms
	 * passes. It returns the final check, so the negative checks below can use it only as a wait.
	 */
	private static boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return done.getAsBoolean();
	}

	private static Object step2Status(String step) {
		return ((Map<?, ?>) value("step_2_Status")).get(step);
	}

	@Test
	public void triggerStepReportsFieldsAndKeepsAnsweredStep() throws Exception {
		new DeviceUtil().triggerStep(5);
		// This waits up to 3 s for currentStep to read 5, which happens once the send for step 5
		// is done.
		assertTrue(waitFor(() -> Integer.valueOf(5).equals(value("currentStep")), 3000));
		Map<String, String> report = server.received.get(0);
		assertEquals("setUserRunoffData", report.get("Action"));
		assertEquals("8", report.get("KindID"));
		assertEquals(String.valueOf(UserLostAnalysis.channelID), report.get("ditch"));
		assertEquals(String.valueOf(CommonTool.getDeviceID(app)), report.get("imei"));
		assertEquals("5", report.get("type"));
		assertEquals(Build.MODEL, report.get("DeviceType"));
		// ditch, imei and OpID carry the channel id, the device id and launchCount, each as
		// decimal text.
		assertEquals(String.valueOf(UserLostAnalysis.launchCount), report.get("OpID"));

		// Repeating step 5 and then the lower step 3 must both send nothing: after a 1 s wait the
		// server still holds one report.
		UserLostAnalysis.triggerStep(app, 5);
		UserLostAnalysis.triggerStep(app, 3);
		waitFor(() -> server.received.size() > 1, 1000);
		assertEquals(1, server.received.size());

		// the form Unity gives its own URL and data: the answered step is kept too
		UserLostAnalysis.triggerStep("http://stats.example/index", "pack=" + DES.encrypt("Action=setUserRunoffData&type=9", StatServer.KEY));
		assertTrue(waitFor(() -> Integer.valueOf(9).equals(value("currentStep")), 3000));
		assertEquals("9", server.received.get(1).get("type"));
	}

	@Test
	public void triggerStep2SentOnceAfterSuccessAndAgainAfterFailure() throws Exception {
		// A pause sends the type2 "1" report and its status entry becomes 0. A second pause after
		// resume does not resend it.
		controller.pause();
		assertTrue(waitFor(() -> Integer.valueOf(0).equals(step2Status("1")), 3000));
		controller.resume().pause();
		waitFor(() -> server.received.size() > 1, 1000);
		assertEquals(1, server.received.size());
		assertEquals("1", server.received.get(0).get("type2"));

		// A close-system-dialogs broadcast with reason "homekey" is what triggers the type2 "3"
		// report.
		Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
		// With the proxy port moved away, the first home-key report never arrives, yet status "3"
		// still becomes 0. After useAsProxy, the same broadcast sends it again and it arrives.
		System.setProperty("http.proxyPort", "9");
		System.setProperty("https.proxyPort", "9");
		app.sendBroadcast(home);
		assertTrue(waitFor(() -> Integer.valueOf(0).equals(step2Status("3")), 3000));
		assertEquals(1, server.received.size());
		server.useAsProxy();
		app.sendBroadcast(home);
		assertTrue(waitFor(() -> server.received.size() == 2, 3000));
		assertEquals("3", server.received.get(1).get("type2"));
	}

	@Test
	public void uncaughtExceptionIsReportedToastedAndPassedOn() throws Exception {
		// The default handler is replaced by one that records what it gets. The finally block
		// restores it so later tests keep the original.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> passedOn = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
		try {
			// init comes after the recording handler is installed because the test expects
			// CrashManager to hand the exception on to that handler.
			CrashManager.getInstance().init(app);
			RuntimeException crash = new IllegalStateException("鱼群数据为空");
			Thread game = new Thread(() -> {
				throw crash;
			});
			game.start();
			// An uncaught-exception handler runs on the dying thread before it ends, so after join
			// the report, toast and hand-off are all done, unless 5 s pass first.
			game.join(5000);

			assertEquals(1, passedOn.size());
			assertSame(crash, passedOn.get(0));
			Map<String, String> report = server.received.get(0);
			assertEquals("setGameError", report.get("Action"));
			// ErrorCon doubles as the failure message, so a mismatch prints the whole error text.
			assertTrue(report.get("ErrorCon"), report.get("ErrorCon").contains("IllegalStateException: 鱼群数据为空"));
			assertEquals("很抱歉，应用出现异常，即将退出", ShadowToast.getTextOfLatestToast());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}

/*
 * Tests the UC single-player platform as Unity reaches it. UnitySDKUtilAction.init reads the JSON
 * and keeps only platform ids it knows. The resulting UCSinglePlatform is then driven through
 * login, user info, purchase, enter game, leave game, exit, rotation and destroy. UCGameSdk
 * records what the platform sent in static fields and lets a test turn login-closed and paid on or
 * off. AccountServer checks the login with its key. Each test starts from a reset UCGameSdk, an
 * empty platform map and a cleared repeat flag, because all three are static.
 */
package meltavex.utils.sdk.platform.uc_single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.res.Configuration;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.gundam.sdk.shell.open.ParamInfo;
import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.stub.AccountServer;
import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.engine.unity3d.UnityPlayerMainActiviy;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.platform.Platform;
import meltavex.utils.sdk.tools.MD5SignUtils;

/** UC 单机 from Unity's side: UnitySDKUtilAction → UCSinglePlatform → UC SDK and account server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class UCSinglePlatformTest {
	private static final String API_KEY = "uc-api-key";
	/**
	 * Only 106 carries settings. The ids 24 and 999 are expected to be dropped by init, and 24 is
	 * later added by hand.
	 */
	private static final String JSON = "{\"106\":{\"CpId\":\"1\",\"GameId\":\"2\",\"apiKey\":\"" + API_KEY + "\"},"
			+ "\"24\":{},\"999\":{}}";

	private ActivityController<UnityPlayerMainActiviy> launched;
	private UnitySDKUtilAction unity;
	private AccountServer server;

	/** Unity's listener: records each answer as e.g. "complete1" (answer + action). */
	static class Answers implements ISDKResponseListener {
		/**
		 * The list is copy-on-write and res is volatile because callbacks can arrive on another
		 * thread while await polls.
		 */
		final List<String> got = new CopyOnWriteArrayList<String>();
		volatile HashMap<String, Object> res;

		public void onComplete(Platform type, int overTag, HashMap<String, Object> res) {
			this.res = res;
			got.add("complete" + overTag);
		}

		public void onError(Platform type, int overTag, Throwable throwable) {
			got.add("error" + overTag);
		}

		public void onCancel(Platform type, int overTag) {
			got.add("cancel" + overTag);
		}

		public void onCallCSFunc(Platform type, int overTag, HashMap<String, Object> map) {
			got.add("cs" + overTag);
		}

		public void setRequestId(int requestid) {
		}

		/** Idles the main looper until an answer comes (5 s at most). */
		String await() throws InterruptedException {
			// The loop runs at most 250 rounds of 20 ms and stops at the first answer, so a later
			// second answer is not waited for. On timeout it returns "".
			for (int i = 0; i < 250 && got.isEmpty(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			return String.join(",", got);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<Integer, Platform> platforms() throws Exception {
		// SDKUtilAction.platforms is static and shared by every UnitySDKUtilAction, so setUp and
		// tearDown both clear it.
		Field f = SDKUtilAction.class.getDeclaredField("platforms");
		f.setAccessible(true);
		return (Map<Integer, Platform>) f.get(null);
	}

	@Before
	public void setUp() throws Exception {
		// UCGameSdk is reset before the activity is built, so the recorded init params come from
		// this test alone.
		UCGameSdk.reset();
		platforms().clear();
		Field repeat = UnityPlayerMainActiviy.class.getDeclaredField("mRepeatCreate");
		repeat.setAccessible(true);
		repeat.set(null, false);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		launched = Robolectric.buildActivity(UnityPlayerMainActiviy.class).setup();
		unity = new UnitySDKUtilAction();
	}

	@After
	public void tearDown() throws Exception {
		launched.close(); // its splash timers post nothing into the next test's start
		if (server != null) {
			server.close();
		}
		System.setProperty("http.proxyPort", "9");
		System.setProperty("https.proxyPort", "9");
		platforms().clear();
		// UnitySDKUtilAction.instance is static too, so it is cleared as well.
		UnitySDKUtilAction.instance = null;
		UCGameSdk.reset();
	}

	private UCSinglePlatform init() throws Exception {
		unity.init(launched.get(), "sdkkey", JSON);
		// The idle lets init's posted work finish; loginBeforeInit shows that a login before this
		// idle answers cancel1.
		shadowOf(Looper.getMainLooper()).idle();
		return (UCSinglePlatform) unity.getPlatform(106);
	}

	private Answers authorize(UCSinglePlatform p, String serverKey) throws Exception {
		if (server != null) {
			server.close();
		}
		// A new server is built for each login so the key under test applies. A key other than
		// API_KEY makes the check fail with error1.
		server = new AccountServer(serverKey);
		server.useAsProxy();
		Answers a = new Answers();
		p.authorize(new HashMap<String, Object>(), a);
		a.await();
		return a;
	}

	private static boolean call(Platform p, String name, HashMap<String, Object> params) throws Exception {
		Method m = UCSinglePlatform.class.getDeclaredMethod(name, HashMap.class, ISDKResponseListener.class);
		m.setAccessible(true);
		// A protected platform method is called by reflection with a null listener, so no answer
		// is recorded and only its Boolean result is checked.
		return (Boolean) m.invoke(p, params, null);
	}

	@Test
	public void initLoadsOnlyKnownPlatformsAndInitsUcSdk() throws Exception {
		UCSinglePlatform p = init();
		// After init the map holds only 106, so the unknown ids in the JSON load nothing.
		assertEquals(Collections.singleton(106), platforms().keySet());
		assertSame(p, unity.getcurPlatform());
		// GameId "2" from the JSON reaches ParamInfo as the int 2.
		assertEquals(2, ((ParamInfo) UCGameSdk.lastInitParams.get("gameParams")).getGameId());
	}

	@Test
	public void loginAnswersAccountOfSignedSid() throws Exception {
		Answers a = authorize(init(), API_KEY);
		assertEquals("complete1", String.join(",", a.got));
		// The expected account id is the MD5 of "account:" followed by the sid that UCGameSdk last
		// issued.
		assertEquals(MD5SignUtils.GetMD5Code("account:" + UCGameSdk.lastSid), a.res.get("accountId"));
	}

	@Test
	public void loginBeforeInitClosedOrBadSignAnswersCancelOrError() throws Exception {
		unity.init(launched.get(), "sdkkey", JSON);
		UCSinglePlatform p = (UCSinglePlatform) unity.getPlatform(106);
		Answers early = new Answers();
		// A login right after init, before idling, answers cancel1 synchronously, although init
		// has already handed its params to UCGameSdk.
		p.authorize(new HashMap<String, Object>(), early);
		assertEquals("cancel1", String.join(",", early.got));
		assertNotNull(UCGameSdk.lastInitParams);
		shadowOf(Looper.getMainLooper()).idle();

		// With login closed and no earlier login, the answer is cancel1; await covers the case of
		// a callback that arrives later.
		UCGameSdk.setLoginClosed(true);
		Answers closed = new Answers();
		p.authorize(new HashMap<String, Object>(), closed);
		assertEquals("cancel1", closed.await());

		UCGameSdk.setLoginClosed(false);
		// A server keyed differently rejects the sign, and login answers error1.
		assertEquals("error1", String.join(",", authorize(p, "another-key").got));
	}

	@Test
	public void userInfoCutsNicknamePrefix() throws Exception {
		UCSinglePlatform p = init();
		String accountId = (String) authorize(p, API_KEY).res.get("accountId");
		Answers a = new Answers();
		p.getUserInfor("userInfo", a);
		assertEquals("complete2", String.join(",", a.got));
		assertEquals(accountId, a.res.get("accountId"));
		// The expected nickname is the account id's first six characters; for example, "a1b2c3d4"
		// gives "a1b2c3". city must be "", not absent.
		assertEquals(accountId.substring(0, 6), a.res.get("nickname")); // the server's "九游玩家" + 6 chars
		assertEquals("", a.res.get("city"));
	}

	@Test
	public void purchaseUnpaidCancelsAndPaidByTestCompletes() throws Exception {
		UCSinglePlatform p = init();
		HashMap<String, Object> order = new HashMap<String, Object>();
		order.put("order", "T1001");
		order.put("amount", "6");
		order.put("notifyUrl", "http://pay.example/notify");
		order.put("ProductName", "60金币");
		Answers unpaid = new Answers();
		p.purchase(order, unpaid);
		// UCGameSdk is not marked paid, so the purchase answers cancel3. The params still reach
		// the SDK: the amount "6" becomes "6.00", and app_name is filled even though the order has
		// no appname.
		assertEquals("cancel3", unpaid.await());
		assertEquals("6.00", UCGameSdk.lastPayParams.get("order_amount"));
		assertEquals("T1001", UCGameSdk.lastPayParams.get("cp_order_id"));
		assertEquals("满贯捕鱼", UCGameSdk.lastPayParams.get("app_name"));

		UCGameSdk.setPaid(true);
		Answers paid = new Answers();
		p.purchase(order, paid);
		assertEquals("complete3", paid.await());
	}

	@Test
	public void enterGameSubmitsRoleLeaveGameLogsOutExitFinishes() throws Exception {
		UCSinglePlatform p = init();
		authorize(p, API_KEY);
		HashMap<String, Object> role = new HashMap<String, Object>();
		role.put("gameID", "1001");
		role.put("nickName", "渔夫");
		role.put("channel", "106");
		role.put("level", "12");
		// The role fields gameID, nickName, channel and level become roleId, roleName, zoneName
		// and a long roleLevel; for example, "12" becomes 12L.
		assertTrue(call(p, "enterGame", role));
		assertEquals("1001", UCGameSdk.lastRoleData.get("roleId"));
		assertEquals("渔夫", UCGameSdk.lastRoleData.get("roleName"));
		assertEquals("106", UCGameSdk.lastRoleData.get("zoneName"));
		assertEquals(12L, UCGameSdk.lastRoleData.get("roleLevel"));

		// logged in, a closed login is ignored; after logout (event 13) it answers cancel
		call(p, "leaveGame", new HashMap<String, Object>());
		UCGameSdk.setLoginClosed(true);
		Answers closed = new Answers();
		p.authorize(new HashMap<String, Object>(), closed);
		assertEquals("cancel1", closed.await());

		call(p, "useSDKExit", new HashMap<String, Object>());
		assertTrue(launched.get().isFinishing());
	}

	@Test
	public void rotationReachesPlatformsInSameActivityAndDestroyStopsEvents() throws Exception {
		UCSinglePlatform p = init();
		Configuration[] seen = new Configuration[1];
		// An anonymous Platform under id 24 records the configuration it gets, to check that a
		// rotation reaches a platform other than the UC one.
		platforms().put(24, new Platform(launched.get()) {
			public void initDevInfo(HashMap<String, Object> info) {
			}

			public int id() {
				return 24;
			}

			public int version() {
				return 1;
			}

			public boolean isInstalled() {
				return true;
			}

			@Override
			public void onConfigurationChanged(Configuration newConfig) {
				seen[0] = newConfig;
			}
		});
		UnityPlayerMainActiviy before = launched.get();
		Configuration landscape = new Configuration(before.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Robolectric keeps the same instance only when the activity handles the change itself.
		// assertSame checks that the activity was not recreated.
		launched.configurationChange(landscape);
		assertSame(before, launched.get());
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, seen[0].orientation);
		Answers rotated = new Answers();
		// A purchase after the rotation still answers cancel3, so the platform keeps working with
		// the same activity.
		p.purchase(new HashMap<String, Object>(Collections.singletonMap("amount", "6")), rotated);
		assertEquals("cancel3", rotated.await());

		// After destroy, the purchase still reaches UCGameSdk, but no callback is delivered and
		// got stays empty.
		launched.pause().stop().destroy();
		Answers a = new Answers();
		p.purchase(new HashMap<String, Object>(Collections.singletonMap("amount", "6")), a);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(UCGameSdk.lastPayParams);
		assertEquals("", String.join(",", a.got));
	}
}

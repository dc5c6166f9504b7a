// Stand-in for the UC game SDK's UCGameSdk (UC sign-in and billing, not to be had): delivers its
// events to the registered receivers' @Subscribe methods, on the caller's thread.
// initSdk -> 1; login -> 4 with a new sid (5, login closed, only after a test's own setLoginClosed(true));
// logout -> 13; exit -> 15; pay -> 8 unpaid (7 with the order in "response" only after a test's own setPaid(true)).
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.param.SDKParams;

public class UCGameSdk {
	private static final String TAG = "UCGameSdk";
	private static final UCGameSdk sdk = new UCGameSdk();
	private static volatile boolean paid = false;
	private static volatile boolean loginClosed = false;

	/** What the last calls were given, and the last sid that login gave. */
	public static volatile SDKParams lastInitParams;
	public static volatile SDKParams lastPayParams;
	public static volatile SDKParams lastRoleData;
	public static volatile String lastSid;

	private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<SDKEventReceiver>();
	private volatile boolean initialized = false;

	public static UCGameSdk defaultSdk() {
		return sdk;
	}

	/** A test's own call: pay answers paid (event 7) instead of unpaid (event 8). */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** A test's own call: login answers closed (event 5) instead of a sid (event 4). */
	public static void setLoginClosed(boolean closed) {
		loginClosed = closed;
	}

	/** A test's own call: back to a fresh, uninitialised SDK with no receivers. */
	public static void reset() {
		sdk.receivers.clear();
		sdk.initialized = false;
		paid = false;
		loginClosed = false;
		lastInitParams = lastPayParams = lastRoleData = null;
		lastSid = null;
	}

	public void registerSDKEventReceiver(SDKEventReceiver receiver) {
		if (receiver != null && !receivers.contains(receiver)) {
			receivers.add(receiver);
		}
	}

	public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.remove(receiver);
	}

	public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
		if (activity == null) {
			throw new AliLackActivityException();
		}
		lastInitParams = params;
		initialized = true;
		post(1, null);
	}

	public void login(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
		check(activity);
		if (loginClosed) {
			post(5, "登录界面已关闭");
			return;
		}
		lastSid = "sst1game" + UUID.randomUUID().toString().replace("-", "");
		post(4, lastSid);
	}

	public void logout(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
		check(activity);
		post(13, null);
	}

	public void exit(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
		check(activity);
		post(15, "退出游戏");
	}

	public void pay(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
		check(activity);
		lastPayParams = params;
		if (!paid) {
			post(8, "支付未完成");
			return;
		}
		HashMap<String, Object> order = new HashMap<String, Object>();
		order.put("orderId", UUID.randomUUID().toString().replace("-", ""));
		order.put("cpOrderId", params.get("cp_order_id"));
		order.put("orderAmount", params.get("order_amount"));
		order.put("attachInfo", params.get("attach_info"));
		Bundle data = new Bundle();
		data.putString("response", new JSONObject(order).toString());
		post(7, data);
	}

	public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
		check(activity);
		lastRoleData = params;
		Log.i(TAG, "submitRoleData " + params);
	}

	private void check(Activity activity) throws AliNotInitException, AliLackActivityException {
		if (!initialized) {
			throw new AliNotInitException();
		}
		if (activity == null) {
			throw new AliLackActivityException();
		}
	}

	// 把事件交给每个接收者中标有 @Subscribe(event = N) 的方法（可为私有），方法有参数时传入事件数据
	private void post(int event, Object arg) {
		Log.i(TAG, "event " + event + ": " + arg);
		for (SDKEventReceiver receiver : receivers) {
			for (Method method : receiver.getClass().getDeclaredMethods()) {
				Subscribe subscribe = method.getAnnotation(Subscribe.class);
				if (subscribe == null || subscribe.event() != event) {
					continue;
				}
				try {
					method.setAccessible(true);
					if (method.getParameterTypes().length == 0) {
						method.invoke(receiver);
					} else {
						method.invoke(receiver, arg);
					}
				} catch (Exception e) {
					Log.e(TAG, "event " + event + " handler " + method.getName() + " failed", e.getCause() != null ? e.getCause() : e);
				}
			}
		}
	}
}

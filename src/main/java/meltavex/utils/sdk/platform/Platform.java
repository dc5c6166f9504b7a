/*
 * Base class for platforms. Each request method records its action code and listener in curAction
 * and responseListener, replacing the previous request, and returns whether the subclass should
 * continue. Subclasses call super first, do their own work only on true, then report through
 * responseListener with curAction. Lifecycle hooks do nothing here, and platform details come from
 * the abstract members.
 */
package meltavex.utils.sdk.platform;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.SDKUtilAction;

/**
 * 所有平台的基类：保存当前请求的监听和动作，子类在调用 super 返回 true 后执行平台自己的操作
 */
public abstract class Platform {

	//动作定义，回调 ISDKResponseListener 时作为 overTag 返回
	public static final int ACTION_AUTHORIZE = 1;
	public static final int ACTION_USER_INFOR = 2;
	public static final int ACTION_PURCHASE = 3;
	public static final int ACTION_ENTER_GAME = 4;
	public static final int ACTION_LEAVE_GAME = 5;
	public static final int ACTION_SDK_EXIT = 6;

	protected Context context;
	//当前请求的响应监听
	protected ISDKResponseListener responseListener;
	//当前请求的动作
	protected int curAction;

	public Platform(Context context) {
		this.context = context;
	}

	/**
	 * 记录本次请求的监听和动作
	 * @return 需要回调结果的动作没有监听时返回 false，不再继续
	 */
	private boolean record(int action, ISDKResponseListener listener, boolean needAnswer) {
		curAction = action;
		responseListener = listener;
		// authorize, getUserInfor and purchase need a listener, so a null one returns false.
		// Enter, leave and exit return true even without one. The action and listener are stored
		// before the check, so a refused call still replaces the previous ones.
		return listener != null || !needAnswer;
	}

	/**
	 * Only the listener is dropped; curAction keeps its last value.
	 */
	protected void clearResponseListener() {
		responseListener = null;
	}

	public boolean authorize(HashMap<String, Object> params, ISDKResponseListener listener) {
		return record(ACTION_AUTHORIZE, listener, true);
	}

	public boolean getUserInfor(String action, ISDKResponseListener listener) {
		// The action string is logged before recording, even when the call is then refused for a
		// null listener.
		SDKUtilAction.getInstance().log(name() + " getUserInfor:" + action);
		return record(ACTION_USER_INFOR, listener, true);
	}

	public boolean purchase(HashMap<String, Object> params, ISDKResponseListener listener) {
		return record(ACTION_PURCHASE, listener, true);
	}

	protected boolean enterGame(HashMap<String, Object> params, ISDKResponseListener listener) {
		return record(ACTION_ENTER_GAME, listener, false);
	}

	protected boolean leaveGame(HashMap<String, Object> params, ISDKResponseListener listener) {
		return record(ACTION_LEAVE_GAME, listener, false);
	}

	protected boolean useSDKExit(HashMap<String, Object> params, ISDKResponseListener listener) {
		return record(ACTION_SDK_EXIT, listener, false);
	}

	/**
	 * -------------------------平台信息---------------------
	 */
	public abstract void initDevInfo(HashMap<String, Object> info);

	public abstract int id();

	public abstract int version();

	public abstract boolean isInstalled();

	public String name() {
		// Defaults to the runtime class's simple name, so each subclass appears under its own name
		// in log lines.
		return getClass().getSimpleName();
	}

	//Android 设备不是 iPhoneX
	public boolean isIphoneX() {
		return false;
	}

	//论坛地址只在 iOS 平台提供，Android 上无需处理
	public void doGetForumUrl() {
		SDKUtilAction.getInstance().log(name() + " doGetForumUrl: Android 平台无论坛地址");
	}

	/**
	 * -------------------------游戏生命周期---------------------
	 * 基类不处理，需要的平台自行重写
	 */
	public void onNewIntent(Intent intent) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onReStart() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onBackPressed() {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public void onWindowFocusChanged(boolean hasFocus) {
	}
}

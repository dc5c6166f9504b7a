/*
 * Subclass of SDKUtilAction whose constructor stores each new object in the static instance, so
 * the most recently created one is reachable. init only forwards to the parent.
 */
package meltavex.utils.sdk.engine.unity3d;

import android.content.Context;

import meltavex.utils.sdk.SDKUtilAction;

/**
 * Unity 通过 JNI 创建的 SDKUtilAction
 */
public class UnitySDKUtilAction extends SDKUtilAction {

	public static UnitySDKUtilAction instance;

	public UnitySDKUtilAction() {
		super();
		instance = this;
	}

	//向 Unity 开放初始化
	@Override
	public void init(Context context, String sdkkey, String extend_datas)
			throws ClassNotFoundException {
		super.init(context, sdkkey, extend_datas);
	}
}

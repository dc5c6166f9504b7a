package meltavex.utils.sdk;

import java.util.HashMap;

import meltavex.utils.sdk.platform.Platform;

/**
 * Callbacks from a platform SDK action. overTag tells which action finished, and each call names
 * the platform that raised it.
 */
public interface ISDKResponseListener {
	/**
	 * 当前操作成功的响应动作
	 * @param type sdk 类型
	 * @param overTag action
	 * @param res 返回结果
	 */
	public void onComplete(Platform type, int overTag, HashMap<String, Object> res);
		
	/**
	 * 当前操作失败的响应动作
	 * @param type sdk type
	 * @param overTag action
	 * @param throwable
	 */
	public void onError(Platform type, int overTag, final Throwable throwable);
	
	/**
	 * 取消操作
	 * @param type sdk type
	 * @param overTag  action
	 */
	public void onCancel(Platform type, int overTag);
	
	/**
	 * 平台调用函数
	 * @param type sdk type
	 * @param overTag action
	 * @param map extends data
	 */
	public void onCallCSFunc(Platform type, int overTag, HashMap<String, Object> map);
	
	/**
	 * 请求处理的id
	 * @param requestid
	 */
	public void setRequestId(int requestid);
}

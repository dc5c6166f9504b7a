/*
 * Holds one static boolean flag, false until set, with a setter and a getter.
 */
package meltavex.utils.sdk.tools;

/**
 * 今日头条广告初始化状态
 */
public class JRTTADTool {

	private static boolean initState = false;

	public static void SetInitState(boolean state) {
		initState = state;
	}

	public static boolean GetJRTTState() {
		return initState;
	}
}

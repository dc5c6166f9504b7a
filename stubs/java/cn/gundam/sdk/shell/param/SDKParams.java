// Stand-in for the UC game SDK's SDKParams (not to be had): the named parameters of an SDK call.
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;
}

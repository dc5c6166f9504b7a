// Stand-in for the TT game centre SDK's TTSDKV2 (channel SDK, not to be had): keeps the role info it is given.
package com.wett.cooperation.container;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class TTSDKV2 {
	private static TTSDKV2 instance;
	/** The last role info: [type, serverId, serverName, roleId, roleName, roleLevel, vipLevel, power, exInfo]. */
	public static volatile List<Object> roleInfo;

	public static synchronized TTSDKV2 getInstance() {
		if (instance == null) {
			instance = new TTSDKV2();
		}
		return instance;
	}

	public void submitGameRoleInfo(Activity activity, String type, int serverId, String serverName, String roleId, String roleName,
			int roleLevel, int vipLevel, long power, String exInfo) {
		roleInfo = Arrays.<Object>asList(type, serverId, serverName, roleId, roleName, roleLevel, vipLevel, power, exInfo);
		Log.i("TTSDKV2", "submitGameRoleInfo " + roleInfo);
	}
}

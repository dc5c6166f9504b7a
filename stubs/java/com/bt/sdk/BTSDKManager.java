// Stand-in for the X域 channel SDK's BTSDKManager (not to be had): keeps the role data it is given.
package com.bt.sdk;

import android.app.Activity;
import android.util.Log;

public class BTSDKManager {
	private static BTSDKManager instance;
	/** The last role data: {roleId, roleName, roleLevel, serverId, serverName}. */
	public static volatile String[] roleData;

	public static synchronized BTSDKManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new BTSDKManager();
		}
		return instance;
	}

	public void setRoleData(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String serverName, Object extra) {
		roleData = new String[] { roleId, roleName, roleLevel, serverId, serverName };
		Log.i("BTSDKManager", "setRoleData " + roleId + " " + roleName + " lv" + roleLevel + " " + serverId + " " + serverName);
	}
}

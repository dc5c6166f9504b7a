// Stand-in for the vivo union SDK's VivoUnionSDK (channel SDK, not to be had): keeps the role info it is given.
package com.vivo.unionsdk.open;

import android.util.Log;

public class VivoUnionSDK {
	/** The last role info reported. */
	public static volatile VivoRoleInfo reportedRoleInfo;

	public static void reportRoleInfo(VivoRoleInfo roleInfo) {
		reportedRoleInfo = roleInfo;
		Log.i("VivoUnionSDK", "reportRoleInfo " + roleInfo.getRoleId() + " " + roleInfo.getRoleName() + " lv" + roleInfo.getRoleLevel());
	}
}

// Stand-in for the MasterKey ad SDK's entry class st (not to be had): there is no ad to be had,
// so openCP answers the ad request as failed (type 1000, code 0).
package com.dreamfly;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dreamfly.inter.XXListener;

public class st {
	private static st instance;

	public static synchronized st getInstance() {
		if (instance == null) {
			instance = new st();
		}
		return instance;
	}

	public void openCP(Activity activity, String adId, XXListener listener) {
		Log.i("dreamfly", "openCP " + adId + ": no ad");
		listener.completeHandle(1000, 0);
	}

	public void destroy(Context context) {
		Log.i("dreamfly", "destroy");
	}
}

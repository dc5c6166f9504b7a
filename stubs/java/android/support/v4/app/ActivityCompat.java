// Stand-in for the Android support library's ActivityCompat (not on Maven Central):
// requestPermissions through the framework's Activity.requestPermissions.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		// Calls the API 23 framework method directly; the support library's ActivityCompat also
		// handles older Android releases.
		activity.requestPermissions(permissions, requestCode);
	}
}

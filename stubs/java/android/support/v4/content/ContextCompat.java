// Stand-in for the Android support library's ContextCompat (not on Maven Central):
// checkSelfPermission through the framework's Context.checkSelfPermission.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
	public static int checkSelfPermission(Context context, String permission) {
		// Uses the API 23 framework method; the support library also works on older releases.
		return context.checkSelfPermission(permission);
	}
}

// Stand-in for the Unity engine's UnityPlayer (not to be had): a FrameLayout that holds the
// splash views, remembers the current activity, and records and logs what UnitySendMessage is sent.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
	private static final String TAG = "Unity";
	public static Activity currentActivity;
	/** Each message sent to Unity: {gameObject, method, argument}, oldest first. */
	public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
	}

	public void resume() {
		Log.v(TAG, "UnityPlayer resume");
	}

	public View getView() {
		return this;
	}

	public static void UnitySendMessage(String obj, String method, String arg) {
		sentMessages.add(new String[] { obj, method, arg });
		Log.i(TAG, "UnitySendMessage " + obj + "." + method + "(" + arg + ")");
	}
}

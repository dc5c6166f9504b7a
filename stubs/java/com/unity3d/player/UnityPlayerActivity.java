// Stand-in for the Unity engine's UnityPlayerActivity (not to be had): a plain Activity
// holding the UnityPlayer view that the game's activity creates.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
	protected UnityPlayer mUnityPlayer;
}

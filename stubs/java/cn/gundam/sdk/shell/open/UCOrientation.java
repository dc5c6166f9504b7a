// Stand-in for the UC game SDK's UCOrientation (not to be had): the game's screen orientation.
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
	PORTRAIT
}

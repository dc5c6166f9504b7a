// Stand-in for the MasterKey ad SDK's XXListener (not to be had): the ad's progress callback.
package com.dreamfly.inter;

public interface XXListener {
	void completeHandle(int type, int code);
}

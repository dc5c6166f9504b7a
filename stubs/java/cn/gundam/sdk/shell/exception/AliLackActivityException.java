// Stand-in for the UC game SDK's AliLackActivityException (not to be had): thrown when a call gets no activity.
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
	public AliLackActivityException() {
		super("activity is null");
	}
}

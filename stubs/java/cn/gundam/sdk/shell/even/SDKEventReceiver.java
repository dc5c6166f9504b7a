// Stand-in for the UC game SDK's SDKEventReceiver (sign-in and billing SDK, not to be had):
// the game subclasses it and marks its handlers with @Subscribe; UCGameSdk delivers the events.
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}

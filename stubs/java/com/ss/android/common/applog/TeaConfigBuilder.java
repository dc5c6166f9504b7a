// Stand-in for the Toutiao (TeaAgent) tracking SDK's TeaConfigBuilder (not to be had): builds a TeaConfig.
package com.ss.android.common.applog;

import android.content.Context;

/**
 * Collects app name, channel and aid through chained setters into a TeaConfig.
 */
public class TeaConfigBuilder {
	private final Context context;
	private String appName;
	private String channel;
	private int aid;

	private TeaConfigBuilder(Context context) {
		this.context = context;
	}

	public static TeaConfigBuilder create(Context context) {
		return new TeaConfigBuilder(context);
	}

	public TeaConfigBuilder setAppName(String appName) {
		this.appName = appName;
		return this;
	}

	public TeaConfigBuilder setChannel(String channel) {
		this.channel = channel;
		return this;
	}

	public TeaConfigBuilder setAid(int aid) {
		this.aid = aid;
		return this;
	}

	public TeaConfig createTeaConfig() {
		return new TeaConfig(appName, channel, aid);
	}
}

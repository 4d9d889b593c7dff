// Stand-in for the Umeng statistics SDK: the channel is kept, nothing is sent.
package com.umeng.analytics;

public class AnalyticsConfig {

	private static String channel;

	public static void setChannel(String newChannel) {
		channel = newChannel;
	}

	public static String getChannel() {
		return channel;
	}
}

/*
 * Holds one share target: a platform name, an int icon, an activity name, a package name and an
 * app name, all set once by the constructor. There are no setters, so an instance does not change
 * after creation.
 */
package com.garlalin.bean;

/**
 * 分享平台（分享面板的一格）
 */
public class SharePlatformInfo {

	private String platform_name;
	private int icon;
	private String activityName;
	private String packageName;
	private String appName;

	public SharePlatformInfo(String platform_name, int icon, String activityName, String packageName, String appName) {
		this.platform_name = platform_name;
		this.icon = icon;
		this.activityName = activityName;
		this.packageName = packageName;
		this.appName = appName;
	}

	public String getPlatform_name() {
		return platform_name;
	}

	public int getIcon() {
		return icon;
	}

	public String getActivityName() {
		return activityName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getAppName() {
		return appName;
	}
}

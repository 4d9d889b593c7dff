/*
 * Generic base for fragments hosted by a known activity type A. onCreateView fixes the order: the
 * subclass inflates its view and records the host, onViewReady lets intermediate bases find shared
 * views, and then init runs. The preference helpers all use the private file androidClient.
 */
package com.garlalin.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 由某个页面承载的 Fragment：子类在 setCurrentContentView 里创建视图并登记承载页面，在 init 里初始化
 */
public abstract class HostedFragment<A extends Activity> extends Fragment {

	/**
	 * This is null until the subclass calls setCurrentActivity; code run from init relies on
	 * setCurrentContentView having set it.
	 */
	private A currentActivity;

	protected abstract View setCurrentContentView(LayoutInflater inflater, ViewGroup container);

	protected abstract void init(View view, Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = setCurrentContentView(inflater, container);
		onViewReady(view);
		init(view, savedInstanceState);
		return view;
	}

	/** 视图创建后、init 之前 */
	protected void onViewReady(View view) {
	}

	private SharedPreferences getPreferences() {
		return getActivity().getSharedPreferences("androidClient", Context.MODE_PRIVATE);
	}

	public String getStringFromPreference(String key) {
		// A missing key yields an empty string, not null.
		return getPreferences().getString(key, "");
	}

	public String getStringFromPreference(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public void putStringToPreference(String key, String value) {
		// commit writes synchronously, and its success result is ignored.
		getPreferences().edit().putString(key, value).commit();
	}

	public boolean getBooleanFromPreference(String key) {
		return getPreferences().getBoolean(key, false);
	}

	public A getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(A activity) {
		this.currentActivity = activity;
	}
}

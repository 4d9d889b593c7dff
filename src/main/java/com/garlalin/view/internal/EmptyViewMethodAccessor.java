/*
 * Contract for views that take an empty view, through a public setter and an internal variant.
 */
package com.garlalin.view.internal;

import android.view.View;

/**
 * setEmptyView提供此接口
 */
public interface EmptyViewMethodAccessor {

	/**
	 *设置默认界面
	 *
	 */
	public void setEmptyView(View emptyView);

    public void setEmptyViewInternal(View emptyView);
}

/*
 * Immutable holder that pairs a tab's fragment with its tag and two flags; FrameActivity adds the
 * fragment under the tag and then only shows or hides that same instance.
 */
package com.garlalin;

import android.support.v4.app.Fragment;

/**
 * 底部导航按钮的动作：点击后显示的 Fragment 及其 tag，是否需要返回，是否高亮
 */
public class ButtonAction {

	private Fragment fragment;
	private String fragmentTag;
	private boolean needback;
	private boolean highlight;

	public ButtonAction(Fragment fragment, String fragmentTag, boolean needback, boolean highlight) {
		this.fragment = fragment;
		this.fragmentTag = fragmentTag;
		this.needback = needback;
		this.highlight = highlight;
	}

	public Fragment getFragment() {
		return fragment;
	}

	public String getFragmentTag() {
		return fragmentTag;
	}

	public boolean isNeedback() {
		return needback;
	}

	public boolean isHighlight() {
		return highlight;
	}
}

/*
 * Base for the main frame's tab pages: it finds the title text and the right button once the view
 * exists, and subclasses set them through the two setters.
 */
package com.garlalin.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garlalin.FrameActivity;
import com.garlalin.R;

/**
 * 主框架各导航页的基类，带标题栏
 */
public abstract class BaseFragment extends HostedFragment<FrameActivity> {

	protected TextView pageTitle;
	protected Button btnTitleRight;

	@Override
	protected void onViewReady(View view) {
		// This runs before init, so subclasses can call setPageTitle there; a layout without these
		// ids leaves the fields null.
		pageTitle = (TextView) view.findViewById(R.id.title_text);
		btnTitleRight = (Button) view.findViewById(R.id.right_btn);
	}

	public void setPageTitle(int resId) {
		pageTitle.setText(resId);
	}

	/** 标题栏右边的图片按钮 */
	public void setImageTitleBtnRight(int drawableId, View.OnClickListener listener) {
		Drawable drawable = getResources().getDrawable(drawableId);
		// setCompoundDrawables draws nothing for a drawable with empty bounds, so the bounds are
		// set to its minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btnTitleRight.setVisibility(View.VISIBLE);
		btnTitleRight.setCompoundDrawables(drawable, null, null, null);
		btnTitleRight.setOnClickListener(listener);
	}
}

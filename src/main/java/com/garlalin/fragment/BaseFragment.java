package com.garlalin.fragment;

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
		pageTitle = (TextView) view.findViewById(R.id.title_text);
		btnTitleRight = (Button) view.findViewById(R.id.right_btn);
	}

	public void setPageTitle(int resId) {
		pageTitle.setText(resId);
	}
}

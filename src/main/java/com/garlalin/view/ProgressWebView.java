/*
 * A WebView that owns a horizontal ProgressBar as a child view and a ProgressChromeClient that
 * drives it. The constructor adds the bar and installs the client. The client shows the bar and
 * sets its progress below 100, hides it at 100, and passes titles to the OnReceiveTitle set later.
 * onScrollChanged passes every scroll to the callback after the WebView's own handling. A chrome
 * client not derived from ProgressChromeClient stops these updates.
 */
package com.garlalin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * WebView with a thin progress bar along its top edge that follows the page load and hides when
 * the page is done. It passes received titles to its OnReceiveTitle and scroll changes to its
 * OnScrollChangedCallback. A screen that sets its own WebChromeClient drives the bar itself
 * through getProgressbar().
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

	private ProgressBar progressbar;
	private OnReceiveTitle onReceiveTitle;
	private OnScrollChangedCallback mOnScrollChangedCallback;

	public ProgressWebView(Context context) {
		this(context, null);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The horizontal style gives a determinate bar whose default range matches the 0–100
		// progress the chrome client passes.
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// 3 dp rounded to whole pixels: at density 1.5, 3 × 1.5 + 0.5 = 5.0, so 5 px.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
		// WebView positions its children with AbsoluteLayout params; x = 0, y = 0 pins the bar to
		// the top-left corner.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
		addView(progressbar);
		// The client reads the outer fields when each event arrives, so the listener setters may
		// be called at any time after construction.
		setWebChromeClient(new ProgressChromeClient());
	}

	/**
	 * 常用的WebView设置：开启JavaScript和DOM存储，页面按屏幕宽度显示
	 */
	public void initSettings() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Together with overview mode, the page is laid out at its viewport width and then zoomed
		// out to fit the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	}

	public ProgressBar getProgressbar() {
		return progressbar;
	}

	public void setOnReceiveListener(OnReceiveTitle onReceiveTitle) {
		this.onReceiveTitle = onReceiveTitle;
	}

	public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
		mOnScrollChangedCallback = onScrollChangedCallback;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedCallback != null) {
			mOnScrollChangedCallback.onScroll(l, t, oldl, oldt);
		}
	}

	/**
	 * Moves the progress bar with the page load and passes the page title on.
	 */
	public class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden instead of filled. Any lower value shows it again, so a new
			// load after a finished one brings it back.
			if (newProgress == 100) {
				progressbar.setVisibility(GONE);
			} else {
				if (progressbar.getVisibility() == GONE) {
					progressbar.setVisibility(VISIBLE);
				}
				progressbar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// With no listener set, the title is dropped after the base handler runs.
			if (onReceiveTitle != null) {
				onReceiveTitle.OnReceiver(title);
			}
		}
	}

	public interface OnReceiveTitle {
		public void OnReceiver(String title);
	}

	public interface OnScrollChangedCallback {
		public void onScroll(int x, int y, int oldx, int oldy);
	}
}

/*
 * Wraps a ProgressWebView and ties the end of a refresh to page loading: the chrome client
 * installed here calls onRefreshComplete whenever progress reaches 100, which closes the header. A
 * pull may start only while the page is scrolled to its top.
 */
package com.garlalin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Pull-to-refresh around a ProgressWebView. A refresh ends by itself when the page being loaded
 * is done.
 */
public class PullToRefreshWebView extends PullToRefreshBase<ProgressWebView> {

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ProgressWebView createRefreshableView(Context context) {
		ProgressWebView webView = new ProgressWebView(context);
		// Subclassing ProgressChromeClient keeps the top progress bar and title passing working.
		// This client replaces the one the ProgressWebView constructor set.
		webView.setWebChromeClient(webView.new ProgressChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					// This runs at every 100 progress, not only after a pull; onRefreshComplete
					// does nothing while the state is RESET.
					onRefreshComplete();
				}
			}
		});
		return webView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}
}

/*
 * Builds the spinner dialog from its layout once, in the constructor; setMessage changes the text
 * and returns the dialog so calls can be chained.
 */
package com.garlalin.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.garlalin.R;

/**
 * The progress dialog screens show while a request runs: a spinner with a message.
 */
public class LoadingProgressDialog extends Dialog {

	private TextView mMessage;

	public LoadingProgressDialog(Context context) {
		super(context);
		// Must come before setContentView, since asking for a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_progress_dialog);
		// Colour 0 is fully transparent, so only the layout's own background shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mMessage = (TextView) findViewById(R.id.loading_progress_dialog_message);
	}

	public static LoadingProgressDialog createDialog(Context context) {
		return new LoadingProgressDialog(context);
	}

	/**
	 * 设置提示文字
	 */
	public LoadingProgressDialog setMessage(String message) {
		mMessage.setText(message);
		return this;
	}
}

/*
 * Shortcut for setting plain text on CollapsibleTextView: setShowText passes it on with
 * BufferType.NORMAL and adds no state of its own.
 */
package com.garlalin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Collapsible text set from a plain string; see CollapsibleTextView.
 */
public class CollpasedTextView extends CollapsibleTextView {

	public CollpasedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShowText(String text) {
		setDesc(text, TextView.BufferType.NORMAL);
	}
}

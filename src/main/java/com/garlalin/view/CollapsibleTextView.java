/*
 * Two stacked TextViews, the text and a toggle below it. setDesc shows the full text, then after
 * the next layout pass checks the line count and collapses the text if needed. Clicks on the
 * toggle flip mExpanded and switch between the full text and COLLAPSED_LINES.
 */
package com.garlalin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlalin.R;

/**
 * Text that shows at most a few lines, with a “全文/收起” toggle under it when the text is longer.
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

	/** 收起时显示的行数 */
	private static final int COLLAPSED_LINES = 3;

	private TextView mDesc;
	private TextView mToggle;
	private boolean mExpanded;

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mDesc = new TextView(context);
		addView(mDesc, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mToggle = new TextView(context);
		mToggle.setTextColor(0xff5cbdfd);
		mToggle.setPadding(0, 4, 0, 4);
		mToggle.setVisibility(GONE);
		mToggle.setOnClickListener(this);
		addView(mToggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 设置内容；内容超过COLLAPSED_LINES行时先收起并显示“全文”
	 */
	public void setDesc(CharSequence text, TextView.BufferType bufferType) {
		mDesc.setText(text, bufferType);
		// Lines are unlimited before counting; otherwise a limit left from the previous text would
		// cap getLineCount.
		mDesc.setMaxLines(Integer.MAX_VALUE);
		mToggle.setVisibility(GONE);
		mExpanded = false;
		// 排版后才知道行数
		mDesc.post(new Runnable() {
			@Override
			public void run() {
				// A text of COLLAPSED_LINES lines or fewer keeps the toggle hidden.
				if (mDesc.getLineCount() > COLLAPSED_LINES) {
					mDesc.setMaxLines(COLLAPSED_LINES);
					mToggle.setText(R.string.collapsible_text_expand);
					mToggle.setVisibility(VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Reached only once the toggle is visible, which happens only for long text.
		mExpanded = !mExpanded;
		mDesc.setMaxLines(mExpanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
		mToggle.setText(mExpanded ? R.string.collapsible_text_collapse : R.string.collapsible_text_expand);
	}
}

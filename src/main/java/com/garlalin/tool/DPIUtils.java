/*
 * Converts dp and sp sizes to pixels and reads the screen width, from either the system-wide
 * display metrics or a given Context's. resizePikcer builds on these: it walks a picker's view
 * tree, collects every NumberPicker and gives each one a fixed pixel width taken from dip2px.
 */
package com.garlalin.tool;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * dp、sp 与 px 的换算及屏幕宽度。The forms without a Context use the system display metrics.
 */
public class DPIUtils {

	/**
	 * Resources.getSystem() needs no Context, so these metrics ignore any per-app or per-Activity
	 * configuration.
	 */
	private static DisplayMetrics getMetrics() {
		return Resources.getSystem().getDisplayMetrics();
	}

	/**
	 * dp 转 px，四舍五入，e.g. 10dp at density 3.0 gives 30.
	 */
	public static int dip2px(float dpValue) {
		// Adding 0.5 before the int cast rounds non-negative results to the nearest pixel, e.g.
		// 1.5dp at density 1.5 is 2.25 + 0.5 = 2.75, giving 2.
		return (int) (dpValue * getMetrics().density + 0.5f);
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * sp 转 px，按字体缩放比例
	 */
	public static int sp2px(Context context, float spValue) {
		// scaledDensity includes the user's font size setting, so 14sp at density 2.0 with font
		// scale 1.15 is 14 × 2.3 + 0.5 = 32.7, giving 32.
		return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/**
	 * 屏幕宽度（px）
	 */
	public static int getWidth() {
		return getMetrics().widthPixels;
	}

	/**
	 * 屏幕宽度（px），同 getWidth
	 */
	public static int getScreenWidth() {
		return getWidth();
	}

	/**
	 * Narrows the number wheels of a DatePicker or TimePicker so they fit side by side: each
	 * wheel gets a width of 45dp and 5dp side margins.
	 */
	public static void resizePikcer(FrameLayout picker) {
		List<NumberPicker> pickers = new ArrayList<NumberPicker>();
		findNumberPickers(picker, pickers);
		for (NumberPicker np : pickers) {
			ViewGroup.LayoutParams lp = np.getLayoutParams();
			if (lp == null) {
				continue;
			}
			lp.width = dip2px(45);
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				((ViewGroup.MarginLayoutParams) lp).leftMargin = dip2px(5);
				((ViewGroup.MarginLayoutParams) lp).rightMargin = dip2px(5);
			}
			// With a weight above zero, a LinearLayout parent would share out spare width by
			// weight and override the fixed 45dp.
			if (lp instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams) lp).weight = 0;
			}
			np.setLayoutParams(lp);
		}
	}

	private static void findNumberPickers(View view, List<NumberPicker> out) {
		// NumberPicker is itself a ViewGroup, so testing it first stops the walk from descending
		// into the picker's own children.
		if (view instanceof NumberPicker) {
			out.add((NumberPicker) view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				findNumberPickers(group.getChildAt(i), out);
			}
		}
	}
}

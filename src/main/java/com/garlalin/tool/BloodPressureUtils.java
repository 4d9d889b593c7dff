/*
 * Maps a blood-pressure level from 0 to 5 to a colour resource, an icon, a circle background, a
 * bounded Drawable and a title. Level 4 is the normal grade. Levels outside 0–5 fall back to the
 * normal colour, icon, background and title.
 */
package com.garlalin.tool;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.garlalin.R;

public class BloodPressureUtils {

	/**
	 * 血压等级颜色
	 */
	public static int getLevelColor(int level) {
		// Starts at the normal colour, so levels outside 0–5 keep it; level 4 sets the same value
		// explicitly.
		int color = R.color.hypertension_normal_color;
		if (level == 0) {
			color = R.color.hypertension_low_color;
		} else if (level == 1) {
			color = R.color.hypertension_light_color;
		} else if (level == 2) {
			color = R.color.hypertension_medium_color;
		} else if (level == 3) {
			color = R.color.hypertension_serious_color;
		} else if (level == 4) {
			color = R.color.hypertension_normal_color;
		} else if (level == 5) {
			color = R.color.hypertension_critical_color;
		}
		return color;
	}

	/**
	 * 血压等级icon
	 */
	public static int getLevelRes(int level) {

		/** 偏低 **/
		if (level == 0) {
			return R.drawable.hypertension_low_icon;
		}
		/** 正常 **/
		if (level == 4) {
			return R.drawable.hypertension_normal_icon;
		}
		/** 轻度 **/
		if (level == 1) {
			return R.drawable.hypertension_light_hign_icon;
		}
		/** 中度 **/
		if (level == 2) {
			return R.drawable.hypertension_medium_hign_icon;
		}
		/** 重度 **/
		if (level == 3) {
			return R.drawable.hypertension_serious_hign_icon;
		}
		/** 严重 **/
		if (level == 5) {
			return R.drawable.hypertension_critical_hign_icon;
		}

		// Fallback for any level not matched above.
		return R.drawable.hypertension_normal_icon;
	}

	/**
	 * 血压等级背景
	 */
	public static int getLevelBackgroung(int level) {

		/** 偏低 **/
		if (level == 0) {
			return R.drawable.hypertension_low_circle;

		}
		/** 正常 **/
		if (level == 4) {
			return R.drawable.hypertension_normal_circle;
		}
		/** 轻度 **/
		if (level == 1) {
			return R.drawable.hypertension_light_circle;

		}
		/** 中度 **/
		if (level == 2) {
			return R.drawable.hypertension_medium_circle;
		}
		/** 重度 **/
		if (level == 3) {
			return R.drawable.hypertension_serious_circle;
		}
		/** 严重 **/
		if (level == 5) {
			return R.drawable.hypertension_critical_circle;
		}

		// Fallback for any level not matched above.
		return R.drawable.hypertension_normal_circle;
	}

	public static Drawable getLevelDrawable(Context context,int level){
		// Bounds are set to the drawable's minimum size because setCompoundDrawables and manual
		// drawing need explicit bounds; without them the drawable draws at zero size.
		Drawable drawable=context.getResources().getDrawable(BloodPressureUtils.getLevelRes(level));
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		return drawable;
	}

	public static String getTitle(int level) {
		// The array index equals the level, so level 1 maps to index 1.
		final String[] level_array = { "偏低", "轻度", "中度", "重度", "正常", "正常" };

		// Out-of-range input such as -1 or 9 is remapped to 4 before indexing, which avoids an
		// ArrayIndexOutOfBoundsException.
		if (level < 0 || level > 5) {
			level = 4;
		}

		return level_array[level];
	}
}

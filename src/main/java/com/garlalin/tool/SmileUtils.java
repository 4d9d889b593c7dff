/*
 * Hands chat text back unchanged as a Spannable, so callers can set it on a TextView or add spans
 * whatever they passed in.
 */
package com.garlalin.tool;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * 聊天文字中的表情。The app ships no emoji images, so no code in the text is replaced: the text
 * comes back as it is, as a Spannable.
 */
public class SmileUtils {

	/**
	 * text as a Spannable; null gives an empty one.
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		return new SpannableString(text == null ? "" : text);
	}
}

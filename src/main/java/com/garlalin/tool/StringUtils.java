/*
 * Static helpers for text checks, random codes and tag-marked colouring. The patterns and the
 * Random are shared by all callers, and makeRandom draws from that one Random.
 */
package com.garlalin.tool;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Random;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 62 characters, so each position of makeRandom picks one of them with equal chance.
	 */
	private static final String RANDOM_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final Random random = new Random();
	/**
	 * 手机号：1 开头的 11 位数字
	 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	/**
	 * Covers the basic CJK ideograph block U+4E00 to U+9FA5; find() below needs just one such
	 * character, e.g. "abc中" is true.
	 */
	private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

	/**
	 * null, or a value whose text is empty after trimming. Any object is tested by its toString(),
	 * so a String, an Editable or a JSON wrapper can be passed. The text "null" is not empty.
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		return obj.toString().trim().length() == 0;
	}

	/**
	 * 是否为手机号码（1 开头的 11 位数字）
	 */
	public static boolean isMobile(String mobile) {
		if (mobile == null) {
			return false;
		}
		// matches() tests the whole string, so surrounding spaces or a leading + make it false.
		return MOBILE.matcher(mobile).matches();
	}

	/**
	 * 是否含有汉字
	 */
	public static boolean containsChinese(String str) {
		if (str == null) {
			return false;
		}
		return CHINESE.matcher(str).find();
	}

	/**
	 * 随机生成 length 位的字母数字串
	 */
	public static String makeRandom(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * Removes every startTag/endTag pair from text and colours the text between them with the
	 * colour resource colorId, e.g. "张<em>三</em>" shows "张三" with "三" coloured. A start tag
	 * without its end tag is left as it is. A null text gives an empty result.
	 */
	public static SpannableStringBuilder setStytle(Context context, String text, int colorId,
			String startTag, String endTag) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (text == null) {
			return builder;
		}
		int color = context.getResources().getColor(colorId);
		int pos = 0;
		while (pos < text.length()) {
			int start = text.indexOf(startTag, pos);
			// The end tag is searched only after the start tag, so a pair is never matched
			// backwards.
			int end = start < 0 ? -1 : text.indexOf(endTag, start + startTag.length());
			if (start < 0 || end < 0) {
				builder.append(text.substring(pos));
				break;
			}
			builder.append(text.substring(pos, start));
			int spanStart = builder.length();
			builder.append(text.substring(start + startTag.length(), end));
			builder.setSpan(new ForegroundColorSpan(color), spanStart, builder.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Trace for "a<em>b</em>c": "a" is copied, "b" is coloured at 1..2, pos jumps to 11,
			// and the next pass copies the rest, "c".
			pos = end + endTag.length();
		}
		return builder;
	}
}

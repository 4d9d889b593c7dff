/*
 * Keeps an image address together with a cache file name derived from it; the constructor and
 * setUrl both recompute the name, while setName overrides it until the next setUrl.
 */
package com.garlalin.bean;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 网络图片：地址、本地缓存文件名和类型
 */
public class ImageInfo {

	private String url;
	/**
	 * 本地缓存文件名，由 url 得出（url 的 MD5）
	 */
	private String name;
	private int type;

	public ImageInfo(String url) {
		this.url = url;
		this.name = toName(url);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
		this.name = toName(url);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	private static String toName(String url) {
		if (url == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff makes negative bytes positive and %02x pads to two digits, so
				// the name is always 32 hex characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The fallback name is the decimal hashCode, which may start with a minus sign.
			return String.valueOf(url.hashCode());
		} catch (java.io.UnsupportedEncodingException e) {
			return String.valueOf(url.hashCode());
		}
	}
}

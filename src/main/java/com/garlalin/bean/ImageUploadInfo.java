/*
 * Tracks one image in an upload: its file path, a Drawable for display, an indentifier string, an
 * int type and the finished flag. Accessors store and return values unchanged, so is_finish stays
 * false until setIs_finish(true) is called.
 */
package com.garlalin.bean;

import android.graphics.drawable.Drawable;

public class ImageUploadInfo {

	private String file_path;
	private Drawable drawable;
	private String indentifier;
	private int type;
	/* 是否上传完成 */
	private boolean is_finish;
	
	
	public boolean isIs_finish() {
		return is_finish;
	}
	public void setIs_finish(boolean is_finish) {
		this.is_finish = is_finish;
	}
	public String getFile_path() {
		return file_path;
	}
	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}
	public Drawable getDrawable() {
		return drawable;
	}
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
	public String getIndentifier() {
		return indentifier;
	}
	public void setIndentifier(String indentifier) {
		this.indentifier = indentifier;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
}

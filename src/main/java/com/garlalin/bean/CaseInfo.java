/*
 * Holds one case record with its text, author, timestamp, delete permission and image list.
 * generatePath walks the images and asks each one to build its local path for the given p_id, so
 * it should run after the images are set.
 */
package com.garlalin.bean;

import java.util.List;

/**
 * 病例，由 Gson 从 data[] 解析，也存于 CaseDBHelper（type 为 case_heard 的是列表头）
 */
public class CaseInfo {

	private int id;
	private String type;
	private String content;
	private String author;
	private long timestamp;
	private boolean can_delete;
	private List<CaseImgInfo> anamnesis_images;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isCan_delete() {
		return can_delete;
	}

	public void setCan_delete(boolean can_delete) {
		this.can_delete = can_delete;
	}

	public List<CaseImgInfo> getAnamnesis_images() {
		return anamnesis_images;
	}

	public void setAnamnesis_images(List<CaseImgInfo> anamnesis_images) {
		this.anamnesis_images = anamnesis_images;
	}

	/**
	 * 为每张病例图片生成本地路径
	 */
	public void generatePath(String p_id) {
		// A missing image list is skipped, and so are null entries in it, so the method does
		// nothing on an absent or empty list instead of throwing.
		if (anamnesis_images != null) {
			for (CaseImgInfo img : anamnesis_images) {
				if (img != null) {
					img.generatePath(p_id);
				}
			}
		}
	}
}

/*
 * Bundles the full image list with the position of the image to show first; index is stored as
 * given and is not checked against the size of imgs.
 */
package com.garlalin.bean;

import java.util.ArrayList;

/**
 * 病例图片浏览：全部图片和当前图片的位置
 */
public class CaseGalleryInfo {

	private ArrayList<CaseImgInfo> imgs;
	private int index;

	public ArrayList<CaseImgInfo> getImgs() {
		return imgs;
	}

	public void setImgs(ArrayList<CaseImgInfo> imgs) {
		this.imgs = imgs;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}

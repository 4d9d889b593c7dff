/*
 * A static mutable list shared across the whole process; callers add, remove and clear it
 * directly.
 */
package com.garlalin.tool;

import com.garlalin.bean.ImageItem;

import java.util.ArrayList;

/**
 * 发布动态时已选中的图片（最多 9 张），shared by the screens that pick and publish them.
 */
public class Bimp {

	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}

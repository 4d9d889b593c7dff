/*
 * Public-field holder grouping ImageItem entries under a bucket name, with count starting at zero.
 */
package com.garlalin.bean;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}

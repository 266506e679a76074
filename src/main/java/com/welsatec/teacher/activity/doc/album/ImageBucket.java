/*
 * Plain holder for a named group of album images with a count and a selection flag.
 */
package com.welsatec.teacher.activity.doc.album;

import java.util.List;

/**
 * 图像集
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public boolean selected = false;
	public List<ImageItem> imageList;
}

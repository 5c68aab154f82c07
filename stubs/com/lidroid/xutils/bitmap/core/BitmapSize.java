package com.lidroid.xutils.bitmap.core;

/**
 * Stand-in for xUtils 2's BitmapSize (not served): the largest width and height, in pixels, that
 * BitmapUtils decodes an image to.
 */
public class BitmapSize {

	private final int width;
	private final int height;

	public BitmapSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}

/*
 * Plain mutable pair of pixel dimensions with public fields.
 */
package com.calvolia.mip.protocol.dps.image;

/**
 * The size of an image in pixels.
 */
public class ImageEdge {

	public int width;
	public int height;

	public ImageEdge(int width, int height) {
		this.width = width;
		this.height = height;
	}
}

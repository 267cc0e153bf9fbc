/*
 * Declares extra drawing operations on a Graphics: drawing images with a manipulation value,
 * outlined and filled triangles and polygons with an explicit colour, and drawing or reading raw
 * pixel blocks held in byte, int or short arrays. For each pixel block, offset and scanlength
 * place it in the array and format names its pixel layout.
 */
package com.nokia.mid.ui;

import com.app.display.Image;

/**
 * Nokia's extra drawing operations on a Graphics, obtained from DirectUtils.getDirectGraphics(Graphics).
 */
public interface DirectGraphics {
	public void drawImage(Image img, int x, int y, int anchor, int manipulation);

	public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);

	public void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);

	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);

	/**
	 * Only the byte form takes a separate transparencyMask array; the int and short forms take a
	 * boolean flag instead.
	 */
	public void drawPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format);

	public void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format);

	public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format);

	/**
	 * The reads mirror the writes but take no manipulation; only the byte form also fills a
	 * transparencyMask.
	 */
	public void getPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanlength, int x, int y, int width, int height, int format);

	public void getPixels(int[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format);

	public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format);

	public void setARGBColor(int argbColor);

	/** The number of alpha levels. */
	public int getAlphaComponent();

	public int getNativePixelFormat();
}

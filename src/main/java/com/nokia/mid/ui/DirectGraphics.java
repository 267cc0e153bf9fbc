package com.nokia.mid.ui;

import com.app.display.Image;

/**
 * Nokia's extra drawing operations on a Graphics, obtained from DirectUtils.a(Graphics).
 */
public interface DirectGraphics {
	public void drawImage(Image img, int x, int y, int anchor, int manipulation);

	/** drawTriangle */
	public void a(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);

	/** fillTriangle */
	public void b(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);

	/** drawPolygon */
	public void a(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);

	/** fillPolygon */
	public void b(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);

	public void drawPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format);

	public void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format);

	public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format);

	public void getPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanlength, int x, int y, int width, int height, int format);

	public void getPixels(int[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format);

	public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format);

	public void setARGBColor(int argbColor);

	/** getAlphaComponent: the number of alpha levels */
	public int av();

	/** getNativePixelFormat */
	public int au();
}

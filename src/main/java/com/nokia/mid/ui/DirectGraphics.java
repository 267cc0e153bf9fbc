package com.nokia.mid.ui;

import com.app.display.Image;

/**
 * Nokia's extra drawing operations on a Graphics, obtained from DirectUtils.a(Graphics).
 */
public interface DirectGraphics {
	public static final int FLIP_HORIZONTAL = 8192;
	public static final int FLIP_VERTICAL = 16384;
	public static final int ROTATE_90 = 90;
	public static final int ROTATE_180 = 180;
	public static final int ROTATE_270 = 270;
	public static final int TYPE_USHORT_444_RGB = 444;
	public static final int TYPE_USHORT_555_RGB = 555;
	public static final int TYPE_USHORT_565_RGB = 565;
	public static final int TYPE_USHORT_1555_ARGB = 1555;
	public static final int TYPE_USHORT_4444_ARGB = 4444;
	public static final int TYPE_INT_888_RGB = 888;
	public static final int TYPE_INT_8888_ARGB = 8888;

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

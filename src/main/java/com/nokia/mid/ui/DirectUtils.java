/*
 * Gives a Nokia-style DirectUtils front end over the app's Graphics and Image classes.
 * getDirectGraphics hands out one DirectGraphicsImpl per Graphics, kept in a static map, so
 * repeated calls for the same Graphics share one wrapper and its reusable pixel buffer. The
 * wrapper turns Nokia calls into plain Graphics calls: manipulation values become drawRegion
 * transforms, 16-bit packed pixels are widened to ARGB ints before drawing and narrowed again when
 * read back, and filled polygons are cut into triangles. Int and short pixel reads go through the
 * device canvas graphics' getRGB.
 */
package com.nokia.mid.ui;

import android.util.Log;

import com.app.display.Display;
import com.app.display.Graphics;
import com.app.display.Image;

import java.io.IOException;
import java.util.HashMap;

import org.briviro.core.ImageSupport;
import org.briviro.plugin.device.MIDPDevice;

public class DirectUtils {
	/**
	 * Keyed by the Graphics object; a wrapper is created on the first request and the same one is
	 * returned on later requests for that key.
	 */
	private static final HashMap<Graphics, DirectGraphics> wrappers = new HashMap<Graphics, DirectGraphics>();

	/**
	 * Builds a width by height image from ImageSupport data made with the argb value and alpha
	 * enabled, then flags it mutable before returning it.
	 */
	public static Image createImage(final int width, final int height, final int argb) {
		final Image image = new Image(ImageSupport.createImageData(width, height, true, argb));
		image.mutable = true;
		return image;
	}

	/**
	 * Decodes length bytes of data starting at offset; an IOException from
	 * Image.createImageFromBytes reaches the caller unchanged.
	 */
	public static Image createImage(final byte[] data, final int offset, final int length) throws IOException{
		return Image.createImageFromBytes(data, offset, length);
	}

	/**
	 * Looks the wrapper up first, so only the first call for a given Graphics allocates and logs.
	 */
	public static DirectGraphics getDirectGraphics(final Graphics g) {
		DirectGraphics dg;
		if (wrappers.containsKey(g)) {
			dg = wrappers.get(g);
		} else {
			dg = new DirectGraphicsImpl(g);
			wrappers.put(g, dg);
			Log.d("DirectUtils", "Create a new Nokia DirectUtils.");
		}
		return dg;
	}

	private static final class DirectGraphicsImpl implements DirectGraphics {
		private final int[] anchoredPoint = new int[2];
		/**
		 * Scratch buffer for drawPixels(short[]), reallocated only when the incoming array length
		 * differs, so repeated calls with same-sized arrays reuse it.
		 */
		private int[] argbPixels;

		private Graphics graphics;

		public DirectGraphicsImpl(final Graphics g) {
			graphics = g;
		}

		// Moves the point by the anchor and stores the result in anchoredPoint.
		private void anchorPoint(int x, int y, final int width, final int height, final int anchor) {
			int anc = anchor != 0 ? anchor : Graphics.TOP | Graphics.LEFT;
			boolean wrongAnchor = (anc & Graphics.BASELINE) != 0;
			if ((anc & Graphics.TOP) != 0)
				wrongAnchor |= (anc & (Graphics.BOTTOM | Graphics.VCENTER)) != 0;
			else if ((anc & Graphics.BOTTOM) != 0) {
				if ((anc & Graphics.VCENTER) != 0)
					wrongAnchor = true;
				else
					y = y - height;
			} else if ((anc & Graphics.VCENTER) != 0)
				y = y - (height >>> 1);
			else
				wrongAnchor = true;
			if ((anc & Graphics.LEFT) != 0)
				wrongAnchor |= (anc & (Graphics.RIGHT | Graphics.HCENTER)) != 0;
			else if ((anc & Graphics.RIGHT) != 0) {
				if ((anc & Graphics.HCENTER) != 0)
					wrongAnchor = true;
				else
					x = x - width;
			} else if ((anc & Graphics.HCENTER) != 0)
				x = x - (width >>> 1);
			else
				wrongAnchor = true;
			if (wrongAnchor)
				throw new IllegalArgumentException("Bad Anchor");
			anchoredPoint[0] = x;
			anchoredPoint[1] = y;
		}

		/**
		 * Returns copies of both coordinate arrays with the vertex at index dropped and the rest
		 * kept in order; the arrays must hold at least one point.
		 */
		private static int[][] withoutPoint(final int[] x, final int[] y, final int index) {
			int kept = 0;
			final int[] x2 = new int[x.length - 1];
			final int[] y2 = new int[y.length - 1];
			for (int i = 0; i < x.length; i++) {
				if (i != index) {
					x2[kept] = x[i];
					y2[kept] = y[i];
					kept++;
				}
			}
			return new int[][] { x2, y2 };
		}

		/**
		 * Cuts a closed polygon along the diagonal v1 to v2, wrapping round the end of the arrays.
		 * For six points, v1 = 4 and v2 = 1: count1 = 6 - 4 + 1 + 1 = 4, giving indices 4, 5, 0,
		 * 1, and the second part walks 1, 2, 3, 4.
		 */
		private static int[][][] splitAlong(final int[] x, final int[] y, final int v1, final int v2) {
			int count1;
			if (v2 < v1)
				count1 = x.length - v1 + v2 + 1;
			else
				count1 = v2 - v1 + 1;
			// The second part gets every vertex not in the first plus both diagonal endpoints,
			// which the two parts share.
			final int count2 = x.length - count1 + 2;
			// k = 0: x, k = 1: y
			final int[][] p0 = new int[2][count1];
			final int[][] p1 = new int[2][count2];

			for (int i = 0; i < count1; i++) {
				final int index = (v1 + i) % x.length;
				p0[0][i] = x[index];
				p0[1][i] = y[index];
			}
			for (int i = 0; i < count2; i++) {
				final int index = (v2 + i) % x.length;
				p1[0][i] = x[index];
				p1[1][i] = y[index];
			}
			return new int[][][] { p0, p1 };
		}

		/**
		 * Returns the first index of the smallest value on ties; an empty array throws on
		 * values[0].
		 */
		static int indexOfMin(final int[] values) {
			int index = 0;
			int min = values[0];
			for (int i = 1; i < values.length; i++)
				if (values[i] < min) {
					min = values[i];
					index = i;
				}
			return index;
		}

		/**
		 * A point on an edge or corner counts as inside, because sameSide accepts a zero cross
		 * product.
		 */
		private static boolean insideTriangle(final int px, final int py, final int x1, final int y1, final int x2, final int y2, final int x3, final int y3) {
			// first inexpensive check: whether point is inside rect surrounding
			// triangle
			if (px >= Math.min(x1, Math.min(x2, x3)) && px <= Math.max(x1, Math.max(x2, x3))) {
				if (py >= Math.min(y1, Math.min(y2, y3)) && py <= Math.max(y1, Math.max(y2, y3))) {
					final boolean b1 = sameSide(px, py, x1, y1, x2, y2, x3, y3);
					final boolean b2 = sameSide(px, py, x2, y2, x1, y1, x3, y3);
					final boolean b3 = sameSide(px, py, x3, y3, x1, y1, x2, y2);
					return b1 && b2 && b3;
				}
			}
			return false;
		}

		private static boolean sameSide(final int testX, final int testY, final int refX, final int refY, final int p1x, final int p1y, final int p2x, final int p2y) {
			// Both values are cross products against the line p1 to p2; same sign, or either zero,
			// means the test point lies on the reference point's side or on the line.
			final long refPos = (refX - p1x) * (p2y - p1y) - (p2x - p1x) * (refY - p1y);
			final long testPos = (testX - p1x) * (p2y - p1y) - (p2x - p1x) * (testY - p1y);
			return refPos * testPos >= 0;
		}

		// Maps a Nokia manipulation value to a drawRegion transform.
		private int toTransform(final int manipulation) {
			// The value 2 stays for 8192 and 16564; any manipulation not listed falls to 0, which
			// drawArgb treats as needing no transform.
			int transform = 2;
			switch (manipulation) {
			case 90:
				transform = 6;
				break;
			case 180:
				transform = 3;
				break;
			case 270:
				transform = 5;
				break;
			case 8192:
			case 16564:
				break;
			case 8282:
				transform = 7;
				break;
			case 8372:
				transform = 1;
				break;
			case 8462:
				transform = 4;
				break;
			case 16384:
				transform = 1;
				break;
			case 16474:
				transform = 4;
				break;
			case 16654:
				transform = 7;
				break;
			case 24576:
				transform = 3;
				break;
			default:
				transform = 0;
				break;
			}
			return transform;
		}

		@Override
		public void drawImage(final Image img, final int x, final int y, final int anchor, final int manipulation) {
			// Draws the whole image, passing the anchor straight to drawRegion.
			graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), toTransform(manipulation), x, y, anchor);
		}

		@Override
		public void drawTriangle(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3, final int color) {
			// As with the filled triangle, the caller's colour is restored afterwards.
			final int originalArgb = graphics.getColor();
			graphics.setColor(color);
			graphics.drawLine(x1, y1, x2, y2);
			graphics.drawLine(x2, y2, x3, y3);
			graphics.drawLine(x3, y3, x1, y1);
			graphics.setColor(originalArgb);
		}

		/**
		 * Draws the pixels at (x, y), turned by the Nokia manipulation.
		 */
		private void drawArgb(final int[] argb, final boolean alpha, final int offset, final int scanlength, final int x, final int y, final int width, final int height,
				final int manipulation) {
			// With transform 0 the pixels go straight to drawRGB; otherwise they are wrapped in a
			// temporary image so drawRegion can apply the transform.
			final int transform = toTransform(manipulation);
			if (transform == 0) {
				graphics.drawRGB(argb, offset, scanlength, x, y, width, height, alpha);
				return;
			}
			// createRGBImage takes rows packed end to end, so each row is copied out of the
			// scanlength-spaced source. With offset 10, scanlength 8 and width 3, rows are read
			// from 10, 18, 26 and land at 0, 3, 6.
			final int[] packed = new int[width * height];
			for (int row = 0; row < height; row++) {
				System.arraycopy(argb, offset + row * scanlength, packed, row * width, width);
			}
			// The point (x, y) is used as the top-left corner.
			graphics.drawRegion(Image.createRGBImage(packed, width, height, alpha), 0, 0, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
		}

		@Override
		public void drawPixels(final byte[] pixels, final byte[] transparencyMask, final int offset, final int scanlength, final int x, final int y, final int width, final int height, final int manipulation,
				final int format) {
			Log.d("DirectGraphics", "drawPixels byte[]");
		}

		@Override
		public void drawPixels(final int[] pixels, final boolean transparency, final int offset, final int scanlength, final int x, final int y, final int width, final int height, final int manipulation,
				final int format) {
			// Format 888 has no alpha, whatever the transparency flag says.
			drawArgb(pixels, transparency && format != 888, offset, scanlength, x, y, width, height, manipulation);
		}

		@Override
		public void drawPixels(final short[] pixels, final boolean transparency, final int offset, final int scanlength, final int x, final int y, final int width, final int height, final int manipulation,
				final int format) {
			if (pixels == null) throw new NullPointerException("drawPixels short");
			// Only the array as a whole is checked against width times height; the bounds for
			// offset and scanlength rest on the later copies.
			if (offset < 0 || pixels.length < width * height) throw new ArrayIndexOutOfBoundsException("drawPixels short");

			boolean alpha;
			// Only 1555 and 4444 carry alpha bits; any other format is rejected before any
			// conversion starts.
			switch (format) {
			case 1555:
			case 4444:
				alpha = true;
				break;
			case 444:
			case 555:
			case 565:
				alpha = false;
				break;
			default:
				throw new IllegalArgumentException("Unknown short pixel format in drawPixels.");
			}

			// The whole array is converted, not just the region, so offset and scanlength index
			// argbPixels exactly as they index pixels.
			if (argbPixels == null || argbPixels.length != pixels.length) argbPixels = new int[pixels.length];
			for (int i = 0; i < pixels.length; i++) {
				switch (format) {
				case 4444:
					// Each nibble moves to the top of its byte. For 0xF0A5: 0xF0000000 | 0 |
					// 0xA000 | 0x50 = 0xF000A050.
					argbPixels[i] = (pixels[i] & 0xF000) << 16 | (pixels[i] & 0x0F00) << 12 | (pixels[i] & 0x00F0) << 8 | (pixels[i] & 0x000F) << 4;
					break;
				case 1555:
					// The single top bit becomes bit 31, so a set bit gives an alpha byte of 0x80;
					// each 5-bit channel lands in the top of its byte.
					argbPixels[i] = (pixels[i] & 0x8000) << 16 | (pixels[i] & 0x7C00) << 9 | (pixels[i] & 0x03E0) << 6 | (pixels[i] & 0x001F) << 3;
					break;
				case 555:
					argbPixels[i] = (pixels[i] & 0x7C00) << 9 | (pixels[i] & 0x03E0) << 6 | (pixels[i] & 0x001F) << 3;
					break;
				case 444:
					argbPixels[i] = (pixels[i] & 0x0F00) << 12 | (pixels[i] & 0x00F0) << 8 | (pixels[i] & 0x000F) << 4;
					break;
				case 565:
					// For 0xFFFF the result is 0xF80000 | 0xFC00 | 0xF8 = 0xF8FCF8, with alpha
					// left at zero.
					argbPixels[i] = (pixels[i] & 0xF800) << 8 | (pixels[i] & 0x07E0) << 5 | (pixels[i] & 0x001F) << 3;
					break;
				default:
					throw new IllegalArgumentException("Unknown short pixel format in drawPixels.");
				}
			}
			// A scanlength shorter than the row width is raised to width.
			final int nscanlength = scanlength < width ? width : scanlength;
			drawArgb(argbPixels, alpha, offset, nscanlength, x, y, width, height, manipulation);
		}

		// Splits the polygon into triangles and fills them one by one.
		@Override
		public void fillPolygon(final int[] xPoints, final int xOffset, final int[] yPoints, final int yOffset, final int nPoints, final int argbColor) {
			int[] x = java.util.Arrays.copyOfRange(xPoints, xOffset, xOffset + nPoints);
			int[] y = java.util.Arrays.copyOfRange(yPoints, yOffset, yOffset + nPoints);

			// Each pass either cuts off the triangle at the leftmost vertex and removes that
			// vertex, or splits the polygon and recurses, until fewer than three points remain.
			while (x.length > 2) {
				final int v0 = indexOfMin(x);
				final int v1 = (v0 + 1) % x.length;
				// v1 and v2 are the neighbours of v0 on either side, wrapping at the array ends.
				final int v2 = v0 > 0 ? v0 - 1 : x.length - 1;
				boolean firstPointSet = false;
				int index = -1;
				// Looks for other vertices inside the triangle v0, v1, v2 and keeps the leftmost
				// one; a plain triangle skips the search.
				if (x.length > 3) for (int i = 0; i < x.length; i++)
					if ((i != v0) && (i != v1) && (i != v2) && insideTriangle(x[i], y[i], x[v0], y[v0], x[v1], y[v1], x[v2], y[v2])) if (!firstPointSet || x[i] < x[index]) {
						firstPointSet = true;
						index = i;
					}
				// No vertex lies in the way, so the triangle is filled in argbColor, which stays
				// set on graphics afterwards.
				if (!firstPointSet) {
					graphics.setColor(argbColor);
					graphics.fillTriangle(x[v0], y[v0], x[v1], y[v1], x[v2], y[v2]);
					final int[][] result = withoutPoint(x, y, v0);
					x = result[0];
					y = result[1];
				} else {
					// The diagonal from v0 to the blocking vertex splits the polygon into two
					// smaller ones, each filled recursively, which finishes this call.
					final int[][][] result = splitAlong(x, y, v0, index);
					final int[][] p0 = result[0];
					final int[][] p1 = result[1];
					fillPolygon(p0[0], 0, p0[1], 0, p0[0].length, argbColor);
					fillPolygon(p1[0], 0, p1[1], 0, p1[0].length, argbColor);
					break;
				}
			}
		}

		@Override
		public void fillTriangle(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3, final int argbColor) {
			final int originalArgb = graphics.getColor();
			graphics.setColor(argbColor);
			graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
			graphics.setColor(originalArgb);
		}

		@Override
		public void getPixels(final byte[] pixels, final byte[] transparencyMask, final int offset, final int scanlength, final int x, final int y, final int width, final int height, final int format) {
			Log.d("DirectGraphics", "getPixels byte[]");
		}

		@Override
		public void getPixels(final int[] pixels, final int offset, final int scanlength, final int x, final int y, final int width, final int height, final int format) {
			if (pixels == null) throw new NullPointerException("array_int getPixels");
			if (offset < 0 || pixels.length < width * height) throw new ArrayIndexOutOfBoundsException("array_int getPixels");

			switch (format) {
			case 888:
				((MIDPDevice.CanvasGraphics) graphics).getRGB(pixels, offset, scanlength, x, y, width, height);
				// Clears the alpha byte of every pixel in the region just read, leaving only the
				// 24 colour bits.
				for (int i = 0; i < width; i++)
					for (int j = 0; j < height; j++)
						pixels[offset + i + j * scanlength] &= 0xFFFFFF;
				break;
			case 8888:
				((MIDPDevice.CanvasGraphics) graphics).getRGB(pixels, offset, scanlength, x, y, width, height);
				break;
			default:
				throw new IllegalArgumentException("array_int getPixels");
			}
		}

		@Override
		public void getPixels(final short[] pixels, final int offset, final int scanlength, final int x, final int y, final int width, final int height, final int format) {
			// Reads the region into a packed width by height buffer, then writes each converted
			// pixel at offset + i + j * scanlength.
			final int[] argb = new int[width * height];
			((MIDPDevice.CanvasGraphics) graphics).getRGB(argb, 0, width, x, y, width, height);
			for (int j = 0; j < height; j++) {
				for (int i = 0; i < width; i++) {
					final int c = argb[i + j * width];
					int p;
					// The reverse of drawPixels: each component keeps its top bits.
					switch (format) {
					case 4444:
						// Keeps the top four bits of each byte, so 0xF000A050 packs back to
						// 0xF0A5.
						p = (c >>> 28) << 12 | (c >> 20 & 0xF) << 8 | (c >> 12 & 0xF) << 4 | (c >> 4 & 0xF);
						break;
					case 1555:
						p = (c >>> 31) << 15 | (c >> 19 & 0x1F) << 10 | (c >> 11 & 0x1F) << 5 | (c >> 3 & 0x1F);
						break;
					case 555:
						p = (c >> 19 & 0x1F) << 10 | (c >> 11 & 0x1F) << 5 | (c >> 3 & 0x1F);
						break;
					case 444:
						p = (c >> 20 & 0xF) << 8 | (c >> 12 & 0xF) << 4 | (c >> 4 & 0xF);
						break;
					case 565:
						// Keeps 5, 6 and 5 top bits of red, green and blue, so 0xF8FCF8 packs back
						// to 0xFFFF.
						p = (c >> 19 & 0x1F) << 11 | (c >> 10 & 0x3F) << 5 | (c >> 3 & 0x1F);
						break;
					default:
						throw new IllegalArgumentException("Unknown short pixel format in getPixels.");
					}
					pixels[offset + i + j * scanlength] = (short) p;
				}
			}
		}

		@Override
		public void setARGBColor(final int argbColor) {
			graphics.setColor(argbColor);
		}

		@Override
		public void drawPolygon(final int[] xPoints, final int xOffset, final int[] yPoints, final int yOffset, final int nPoints, final int argbColor) {
			if (xPoints == null || yPoints == null) {
				throw new NullPointerException("drawPolygon");
			}
			// The last of the nPoints corners is joined back to the first.
			final int xLast = xOffset + nPoints - 1;
			final int yLast = yOffset + nPoints - 1;
			graphics.setColor(argbColor);
			for (int i = 0; i < nPoints - 1; i++) {
				// The last index is rechecked on every pass, so an out-of-range end throws before
				// the first line is drawn.
				if (xLast < xPoints.length && yLast < yPoints.length) {
					graphics.drawLine(xPoints[i + xOffset], yPoints[i + yOffset], xPoints[i + xOffset + 1], yPoints[i + yOffset + 1]);
				} else {
					throw new ArrayIndexOutOfBoundsException("drawPolygon");
				}
			}
			// Runs after the loop even when nPoints is 1, which then draws a single point-length
			// line.
			graphics.drawLine(xPoints[xLast], yPoints[yLast], xPoints[xOffset], yPoints[yOffset]);
		}

		@Override
		public int getAlphaComponent() {
			return Display.attach(null).getAlphaLevelCount();
		}

		@Override
		public int getNativePixelFormat() {
			// 8888 is also the int format that getPixels returns with alpha intact.
			return 8888;
		}
	}
}

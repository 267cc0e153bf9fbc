package org.briviro.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Creates and decodes the bitmaps behind images. Where alpha is false, every pixel is made opaque.
 */
public final class ImageSupport {

	private ImageSupport() {
	}

	/**
	 * A mutable bitmap of the given size, filled with argb.
	 */
	public static Bitmap createImageData(int width, int height, boolean alpha, int argb) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Opaque unless alpha is true: 0x00123456 fills as 0xFF123456.
		bitmap.eraseColor(alpha ? argb : argb | 0xFF000000);
		return bitmap;
	}

	/**
	 * A bitmap holding width x height pixels of rgb, row by row.
	 */
	public static Bitmap createImageData(int[] rgb, int width, int height, boolean alpha) {
		// With alpha, the caller's array is used as it is. Without alpha, a copy is made, so the
		// caller's array is not changed.
		int[] pixels = rgb;
		if (!alpha) {
			// The copy takes exactly width x height pixels, so rgb must hold at least that many.
			pixels = new int[width * height];
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = rgb[i] | 0xFF000000;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Returns null when the stream is null or does not hold an image.
	 */
	public static Bitmap decodeBitmap(InputStream stream) {
		if (stream == null) {
			return null;
		}
		return BitmapFactory.decodeStream(stream);
	}

	public static Bitmap decodeBitmap(byte[] data, int offset, int length) {
		return BitmapFactory.decodeByteArray(data, offset, length);
	}
}

/*
 * Wraps an Android Bitmap together with its size and a mutability flag, and offers factories that
 * build an image from a resource, a stream, a byte range, an RGB array, a region of another image
 * or a blank size. Of the factories, only createMutableImage yields a mutable image. Only a
 * mutable image hands out a Graphics, which is built over its bitmap once and then reused.
 */
package com.app.display;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;

public class Image {
	
	public boolean mutable;

	public Bitmap bitmap;
	public int width;
	public int height;
	/**
	 * One matrix is shared by all createSubImage calls and is reset before each use.
	 */
	private static final Matrix transform = new Matrix();
	private Graphics graphics;

	public Image(Bitmap bitmap) {
		this(bitmap, false);
	}

	/**
	 * A null bitmap leaves width and height at 0.
	 */
	private Image(Bitmap bitmap, boolean mutable) {
		this.bitmap = bitmap;

		if (bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}

		this.mutable = mutable;
	}

	public static Image createSubImage(Image image, int x, int y, int width,
			int height, int transform) {
		Log.d("CreateImage", "From a clip of another Image.");
		if (image == null) {
			throw new NullPointerException();
		}

		// The matrix starts as a translation by x, y and is then handed to the device together
		// with the transform argument, before the region is cut out with filtering on.
		Image.transform.reset();
		Image.transform.setTranslate(x, y);
		org.briviro.core.DeviceManager.device.postTransform(transform, Image.transform);
		Bitmap bitmap = Bitmap.createBitmap(image.bitmap, x, y, width, height,
				Image.transform, true);
		if (bitmap == null) {
			throw new IllegalArgumentException("Area out of Image");
		}
		Image result = new Image(bitmap);
		result.mutable = false;
		return result;
	}

	public static Image createRGBImage(int[] rgb, int width, int height,
			boolean processAlpha) {
		Log.d("CreateImage", "From rgb array:" + rgb.length);
		Bitmap bitmap = org.briviro.core.ImageSupport.createImageData(rgb, width, height,
				processAlpha);

		if (bitmap == null) {
			throw new IllegalArgumentException();
		}

		Image image = new Image(bitmap);
		image.mutable = false;
		return image;
	}

	public static Image createImageFromResource(String fileName)
			throws IOException {
		Log.d("CreateImage", fileName);
		InputStream stream = MIDPHelper.getResourceAsStream(Image.class, fileName);
		return createImageFromStream(stream);
	}

	public static Image createImageFromBytes(byte[] imageData, int imageOffset,
			int imageLength) throws IOException {
		Log.d("CreateImage", "With byte array:" + imageData.length
				+ " offset:" + imageOffset + " length:" + imageLength);
		// If decodeBitmap returns null, the Image gets a null bitmap and size 0;
		// createImageFromStream throws IOException in that case instead.
		return new Image(org.briviro.core.ImageSupport.decodeBitmap(imageData,
				imageOffset, imageLength));
	}

	public static Image createCopy(Image image) {
		Log.d("CreateImage", "Clone another Image.");
		// The result is a new immutable Image over a bitmap made from the source's; a null source
		// throws when its bitmap is read.
		return new Image(Bitmap.createBitmap(image.bitmap));
	}

	public static Image createImageFromStream(InputStream stream)
			throws IOException {
		Log.d("CreateImage", "From stream.");
		Bitmap bitmap = org.briviro.core.ImageSupport.decodeBitmap(stream);
		if (bitmap == null)
			throw new IOException();
		Image result = new Image(bitmap);
		result.mutable = false;
		return result;
	}

	public static Image createMutableImage(int width, int height) {
		Log.d("CreateImage", "width:" + width + " height:" + height);
		// A new mutable image is white.
		Bitmap bitmap = org.briviro.core.ImageSupport.createImageData(width, height, false,
				Color.WHITE);
		return new Image(bitmap, true);
	}

	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y,
			int width, int height) {
		// A stride shorter than the width is widened to the width and keeps its sign: scanlength
		// 10 with width 20 gives 20, 0 gives -20, and 30 stays 30.
		int stride = Math.abs(scanlength) < width ? (scanlength > 0 ? 1 : -1) * width : scanlength;
		bitmap.getPixels(rgbData, offset, stride, x, y, width, height);
	}

	public Graphics getGraphics() {
		if (!mutable) {
			throw new IllegalStateException("Image is immutable");
		}

		// The Graphics is created on the first request and reused after that; reset runs on every
		// request, the first one included.
		if (graphics == null) {
			graphics = new org.briviro.plugin.device.MIDPDevice.CanvasGraphics(bitmap);
			Log.d(getClass().getName(), "Create a MutableImage Graphics."
					+ getWidth() + " " + getHeight());
		}
		graphics.reset();
		return graphics;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public boolean isMutable() {
		return mutable;
	}
}

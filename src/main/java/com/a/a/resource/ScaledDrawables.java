/*
 * Loads images from the app's assets and stretches them from a 480x640 reference size to the
 * current screen, returning a Bitmap, a BitmapDrawable or a StateListDrawable with one entry per
 * state set. Each loader opens the asset through Resources.getAssets(), decodes it with
 * BitmapFactory, closes the stream, then reads the default display's metrics and scales width and
 * height by separate ratios. When an asset fails to open, the loader logs a resource error code
 * from SafConstants and returns null or, inside a state list, uses a transparent entry. The class
 * keeps no state beyond its tag and logger.
 */
package com.a.a.resource;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.torlaren.config.SafConstants;
import com.torlaren.config.SafLogger;

import java.io.IOException;
import java.io.InputStream;

public class ScaledDrawables {

	/**
	 * Tag for the Log.e calls on asset open failures; the logger below is created with it too.
	 */
	private static final String TAG = "SafRes";

	/**
	 * Used only for the verbose message when the state and image arrays differ in length.
	 */
	private static SafLogger logger = SafLogger.getLogger(TAG);

	/**
	 * 分辨率
	 */
	private static final int ORIGINAL_WIDTH = 480;
	/**
	 * A screen matching both values exactly gets images unscaled; any other screen scales each
	 * axis by its own ratio to these numbers.
	 */
	private static final int ORIGINAL_HEIGHT = 640;

	/**
	 * Multiplies before dividing so small widths keep precision: on a 720-pixel-wide screen 100
	 * becomes 720*100/480 = 150, and 101 becomes 151 once integer division drops the .5.
	 */
	public static int scaleWidth(WindowManager winMan, int width) {
		// 获取分辨率
		DisplayMetrics metric = new DisplayMetrics();
		winMan.getDefaultDisplay().getMetrics(metric);

		return metric.widthPixels * width / ORIGINAL_WIDTH;
	}
	

	/**
	 * 根据图片名称加载Drawable，并根据当前屏幕的分辨率进行缩放
	 */
	public static Drawable loadDrawable(WindowManager winMan,
			Resources resources, String filename) {
		BitmapDrawable drawable = null;
		InputStream is = null;
		// A failed open is logged and swallowed, leaving is null; decodeStream then yields null
		// and the method returns null.
		try {
			is = resources.getAssets().open(filename);
		} catch (IOException e) {
			Log.e(TAG, "SAF-A Exception:"
					+ SafConstants.EXCEPTION_SAF_SAFRES_GETDRAWABLE_ERROR);
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try {
			if (is != null) is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap != null) {
			// A null WindowManager skips scaling and wraps the bitmap at its asset size.
			if (winMan != null) {
				DisplayMetrics metric = new DisplayMetrics();
				winMan.getDefaultDisplay().getMetrics(metric);
				// Ratios are applied per axis, so the aspect ratio changes unless the screen is
				// 3:4; a 48x64 asset on a 720x1280 screen becomes 720*48/480 = 72 by 1280*64/640 =
				// 128, stretched 1.5 times across and twice down.
				if (metric.heightPixels != ORIGINAL_HEIGHT
						|| metric.widthPixels != ORIGINAL_WIDTH) {
					// 对图片大小进行缩放
					int newWidth = metric.widthPixels * bitmap.getWidth()
							/ ORIGINAL_WIDTH;
					int newHeight = metric.heightPixels * bitmap.getHeight()
							/ ORIGINAL_HEIGHT;
					Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
							newWidth, newHeight, true);
					drawable = new BitmapDrawable(resources, scaled);
				} else {
					drawable = new BitmapDrawable(resources, bitmap);
				}
			} else {
				drawable = new BitmapDrawable(resources, bitmap);
			}

		} else {
			drawable = null;
		}
		return drawable;
	}

	/**
	 * 根据图片名称加载StateListDrawable，并根据当前屏幕的分辨率进行缩放
	 */
	public static StateListDrawable loadStateListDrawable(WindowManager winMan,
			Resources resources, int[][] stateSet, String[] drawableRes) {
		StateListDrawable stateListDrawable = null;
		// Each state set pairs with the asset name at the same index; on a length mismatch nothing
		// is built and null is returned.
		if (stateSet.length == drawableRes.length) {
			stateListDrawable = new StateListDrawable();

			for (int i = 0; i < stateSet.length; i++) {
				Drawable drawable = null;
				// A null name still adds the state, but it draws nothing.
				if (drawableRes[i] == null) {
					drawable = new ColorDrawable(Color.TRANSPARENT);
				} else {
					InputStream is = null;
					try {
						is = resources.getAssets().open(drawableRes[i]);
					} catch (IOException e) {
						Log.e(TAG, "SAF-A Exception:"
								+ SafConstants.EXCEPTION_SAF_SAFRES_GETSTATELISTDRAWABLE_ERROR);
						e.printStackTrace();
					}
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					try {
						if (is != null) is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (bitmap != null) {
						DisplayMetrics metric = new DisplayMetrics();
						winMan.getDefaultDisplay().getMetrics(metric);
						if (metric.heightPixels != ORIGINAL_HEIGHT
								|| metric.widthPixels != ORIGINAL_WIDTH) {
							// 对图片大小进行缩放
							int newWidth = metric.widthPixels
									* bitmap.getWidth() / ORIGINAL_WIDTH;
							int newHeight = metric.heightPixels
									* bitmap.getHeight() / ORIGINAL_HEIGHT;
							Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
									newWidth, newHeight, true);
							drawable = new BitmapDrawable(resources, scaled);
						} else {
							drawable = new BitmapDrawable(resources, bitmap);
						}
					} else {// bitmap为null时，返回透明色
						// An asset that cannot be opened or decoded also becomes transparent, so
						// the list keeps one entry per state set.
						drawable = new ColorDrawable(Color.TRANSPARENT);
					}

				}
				// StateListDrawable uses the first added state set that matches, so array order is
				// priority order and an empty catch-all set belongs last.
				stateListDrawable.addState(stateSet[i], drawable);
			}
		} else {
			logger.v("args count error");
		}
		return stateListDrawable;
	}

	/**
	 * 根据颜色值创建StateListDrawable
	 */
	public static StateListDrawable createColorStateListDrawable(
			int[][] stateSet, int[] color) {
		StateListDrawable stateListDrawable = null;
		if (stateSet.length == color.length) {
			stateListDrawable = new StateListDrawable();
			for (int i = 0; i < stateSet.length; i++) {
				// Each int is an ARGB color wrapped in its own ColorDrawable.
				stateListDrawable.addState(stateSet[i], new ColorDrawable(color[i]));
			}
		} else {
			logger.v("args count error");
		}
		return stateListDrawable;
	}

	/**
	 * 根据图片名称加载Bitmap，并根据当前屏幕的分辨率进行缩放
	 */
	public static Bitmap loadBitmap(WindowManager winMan, Resources resources,
			String filename) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = resources.getAssets().open(filename);
		} catch (IOException e) {
			Log.e(TAG, "SAF-A Exception:"
					+ SafConstants.EXCEPTION_SAF_SAFRES_GETBITMAP_ERROR);
			e.printStackTrace();
		}
		bitmap = BitmapFactory.decodeStream(is);
		try {
			if (is != null) is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap != null) {
			if (winMan != null) {
				DisplayMetrics metric = new DisplayMetrics();
				winMan.getDefaultDisplay().getMetrics(metric);
				if (metric.heightPixels != ORIGINAL_HEIGHT
						|| metric.widthPixels != ORIGINAL_WIDTH) {
					// 对图片大小进行缩放
					int newWidth = metric.widthPixels * bitmap.getWidth()
							/ ORIGINAL_WIDTH;
					int newHeight = metric.heightPixels * bitmap.getHeight()
							/ ORIGINAL_HEIGHT;
					// Unlike loadDrawable, the scaled copy replaces the decoded bitmap; when no
					// scaling is needed the decoded bitmap itself is returned.
					bitmap = Bitmap.createScaledBitmap(bitmap,
							newWidth, newHeight, true);
				}
			}
		} else {
			bitmap = null;
		}
		return bitmap;
	}
}

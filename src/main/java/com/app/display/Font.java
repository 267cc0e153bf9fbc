package com.app.display;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A MIDP font over an Android Paint. The Paint carries the typeface and text size, and every
 * metric is read from it.
 */
public final class Font {
	public static final int FACE_SYSTEM = 0;
	public static final int FACE_MONOSPACE = 32;
	public static final int FACE_PROPORTIONAL = 64;
	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;
	public static final int STYLE_ITALIC = 2;
	public static final int STYLE_UNDERLINED = 4;
	public static final int SIZE_SMALL = 8;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_LARGE = 16;

	/**
	 * Created once on first use and shared. getFont makes a new object on every call.
	 */
	private static Font defaultFont;

	private final Paint paint = new Paint();

	private Font(int face, int style, int size) {
		// Any face other than monospace or proportional, system included, gets the default
		// typeface.
		Typeface family = face == FACE_MONOSPACE ? Typeface.MONOSPACE
				: face == FACE_PROPORTIONAL ? Typeface.SANS_SERIF : Typeface.DEFAULT;
		// Only the bold and italic bits reach the typeface, and Typeface uses the same values: 3
		// gives bold italic.
		paint.setTypeface(Typeface.create(family, style & (STYLE_BOLD | STYLE_ITALIC)));
		// Underline is not a typeface style, so the Paint carries it.
		paint.setUnderlineText((style & STYLE_UNDERLINED) != 0);
		// Sizes in pixels: small is 12, large is 20, and medium or any other value is 16.
		paint.setTextSize(size == SIZE_SMALL ? 12 : size == SIZE_LARGE ? 20 : 16);
	}

	public static Font getFont(int face, int style, int size) {
		return new Font(face, style, size);
	}

	public static synchronized Font getDefaultFont() {
		if (defaultFont == null) {
			defaultFont = new Font(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
		}
		return defaultFont;
	}

	/**
	 * The Paint that holds this font's typeface and size. Callers must not change it.
	 */
	public Paint getPaint() {
		return paint;
	}

	public int stringWidth(String str) {
		// Rounded up, so a measured width of 10.2 reports 11.
		return (int) Math.ceil(paint.measureText(str));
	}

	public int charWidth(char ch) {
		return stringWidth(String.valueOf(ch));
	}

	public int getHeight() {
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		// Android's ascent is negative, so ascent -15 and descent 4 give a height of 19.
		return metrics.descent - metrics.ascent;
	}

	public int getBaselinePosition() {
		// Distance from the top down to the baseline, 15 for ascent -15.
		return -paint.getFontMetricsInt().ascent;
	}
}

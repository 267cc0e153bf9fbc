package org.briviro.plugin.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.View;

import com.app.display.Font;
import com.app.display.Graphics;
import com.app.display.Image;
import com.app.display.MidpCanvas;

import java.util.Properties;

import org.briviro.core.DisplayManager;

/**
 * The MIDP device: a screen bitmap of a fixed size that canvases paint into, a front buffer that
 * the canvas view shows, the key codes, and the device properties.
 */
public class MIDPDevice {

	private final int width;
	private final int height;
	/**
	 * Canvases paint into screen. front holds the last flush and is what the view draws, so a
	 * half-painted screen is never shown.
	 */
	private final Bitmap screen;
	private final Bitmap front;
	private final Canvas frontCanvas;
	private final CanvasGraphics graphics;

	/**
	 * Device properties read by name. A missing property gives the caller's default.
	 */
	public final Properties properties = new Properties();

	public MIDPDevice(int width, int height) {
		this.width = width;
		this.height = height;
		screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		screen.eraseColor(Color.BLACK);
		// front starts as a copy of the black screen, so the view shows black before the first
		// flush.
		front = screen.copy(Bitmap.Config.ARGB_8888, true);
		frontCanvas = new Canvas(front);
		graphics = new CanvasGraphics(screen);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * The Graphics of the screen, reset to the origin, the full clip and the default font.
	 */
	public Graphics getGraphics() {
		// Every caller gets this same object. A translation or clip lasts only until the next
		// getGraphics.
		graphics.reset();
		return graphics;
	}

	/**
	 * Copies the screen to the front buffer and asks the canvas view to show it.
	 */
	public void flushGraphics() {
		// Locked on front, as drawFront is, so the view never draws a half-copied frame.
		synchronized (front) {
			frontCanvas.drawBitmap(screen, 0, 0, null);
		}
		View view = DisplayManager.canvasView;
		if (view != null) {
			// postInvalidate rather than invalidate, because a flush may come from a thread other
			// than the UI thread; the view redraws later.
			view.postInvalidate();
		}
	}

	/**
	 * Draws the last flushed screen scaled into dst.
	 */
	public void drawFront(Canvas canvas, Rect dst) {
		synchronized (front) {
			canvas.drawBitmap(front, null, dst, null);
		}
	}

	public boolean getBooleanProperty(String name, boolean defaultValue) {
		String value = properties.getProperty(name);
		// Any value other than "true", in any letter case, gives false.
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public int getIntProperty(String name, int defaultValue) {
		String value = properties.getProperty(name);
		// Spaces around the number are allowed. A value that is not a number throws
		// NumberFormatException.
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	public boolean hasPointerEvents() {
		// Each capability is true unless the device properties say otherwise.
		return getBooleanProperty("hasPointerEvents", true);
	}

	public boolean hasPointerMotion() {
		return getBooleanProperty("hasPointerMotion", true);
	}

	public boolean hasRepeatEvents() {
		return getBooleanProperty("hasRepeatEvents", true);
	}

	public boolean isDoubleBuffered() {
		return getBooleanProperty("isDoubleBuffered", true);
	}

	/**
	 * Soft key 1 is the left soft key (-6), soft key 2 the right one (-7).
	 */
	public int getSoftKeyCode(int softKey) {
		// Any other soft key gives 0.
		return softKey == 1 ? -6 : softKey == 2 ? -7 : 0;
	}

	/**
	 * Maps an Android key code to the MIDP key code, or 0 when the key has none.
	 */
	public int toMidpKey(int androidKeyCode) {
		switch (androidKeyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return -5;
		case KeyEvent.KEYCODE_SOFT_LEFT:
		// Menu also acts as the left soft key and Back as the right one, so neither of them
		// reaches Android.
		case KeyEvent.KEYCODE_MENU:
			return -6;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
		case KeyEvent.KEYCODE_BACK:
			return -7;
		case KeyEvent.KEYCODE_STAR:
			return MidpCanvas.KEY_STAR;
		case KeyEvent.KEYCODE_POUND:
			return MidpCanvas.KEY_POUND;
		}
		if (androidKeyCode >= KeyEvent.KEYCODE_0 && androidKeyCode <= KeyEvent.KEYCODE_9) {
			// The digit codes follow KEY_NUM0 in order: KEYCODE_5 gives KEY_NUM0 + 5.
			return MidpCanvas.KEY_NUM0 + androidKeyCode - KeyEvent.KEYCODE_0;
		}
		return 0;
	}

	public int getKeyCode(int gameAction) {
		switch (gameAction) {
		case MidpCanvas.UP:
			return -1;
		case MidpCanvas.DOWN:
			return -2;
		case MidpCanvas.LEFT:
			return -3;
		case MidpCanvas.RIGHT:
			return -4;
		case MidpCanvas.FIRE:
			return -5;
		case MidpCanvas.GAME_A:
			// GAME_A to GAME_D give back the number keys that getGameAction maps to them.
			return MidpCanvas.KEY_NUM1;
		case MidpCanvas.GAME_B:
			return MidpCanvas.KEY_NUM3;
		case MidpCanvas.GAME_C:
			return MidpCanvas.KEY_NUM7;
		case MidpCanvas.GAME_D:
			return MidpCanvas.KEY_NUM9;
		}
		// An unknown game action throws, whereas getGameAction gives 0 for an unknown key.
		throw new IllegalArgumentException("game action " + gameAction);
	}

	/**
	 * The arrows, fire and the number keys 2, 4, 5, 6 and 8 have game actions; 1, 3, 7 and 9
	 * are GAME_A to GAME_D. Other keys give 0.
	 */
	public int getGameAction(int keyCode) {
		switch (keyCode) {
		case -1:
		case MidpCanvas.KEY_NUM2:
			return MidpCanvas.UP;
		case -2:
		case MidpCanvas.KEY_NUM8:
			return MidpCanvas.DOWN;
		case -3:
		case MidpCanvas.KEY_NUM4:
			return MidpCanvas.LEFT;
		case -4:
		case MidpCanvas.KEY_NUM6:
			return MidpCanvas.RIGHT;
		case -5:
		case MidpCanvas.KEY_NUM5:
			return MidpCanvas.FIRE;
		case MidpCanvas.KEY_NUM1:
			return MidpCanvas.GAME_A;
		case MidpCanvas.KEY_NUM3:
			return MidpCanvas.GAME_B;
		case MidpCanvas.KEY_NUM7:
			return MidpCanvas.GAME_C;
		case MidpCanvas.KEY_NUM9:
			return MidpCanvas.GAME_D;
		}
		return 0;
	}

	public String getKeyName(int keyCode) {
		if (keyCode >= MidpCanvas.KEY_NUM0 && keyCode <= MidpCanvas.KEY_NUM9
				|| keyCode == MidpCanvas.KEY_STAR || keyCode == MidpCanvas.KEY_POUND) {
			// Digit, star and pound codes are read as characters, so their name is that character
			// itself.
			return String.valueOf((char) keyCode);
		}
		switch (keyCode) {
		case -1:
			return "Up";
		case -2:
			return "Down";
		case -3:
			return "Left";
		case -4:
			return "Right";
		case -5:
			return "Select";
		case -6:
			return "Soft1";
		case -7:
			return "Soft2";
		}
		// A code with no name throws instead of giving null.
		throw new IllegalArgumentException("key code " + keyCode);
	}

	/**
	 * Applies a MIDP sprite transform (0 to 7) after what the matrix already holds. Rotations are
	 * clockwise, and a mirrored transform mirrors before it rotates.
	 */
	public void postTransform(int transform, Matrix matrix) {
		applyTransform(transform, matrix);
	}

	/**
	 * Flips and turns are about the origin, so the result may lie at negative coordinates;
	 * drawRegion moves it back using mapRect.
	 */
	static void applyTransform(int transform, Matrix matrix) {
		switch (transform) {
		case 0: // TRANS_NONE
			break;
		case 1: // TRANS_MIRROR_ROT180
			// A mirror followed by a half turn is the same as a vertical flip.
			matrix.postScale(1, -1);
			break;
		case 2: // TRANS_MIRROR
			matrix.postScale(-1, 1);
			break;
		case 3: // TRANS_ROT180
			matrix.postRotate(180);
			break;
		case 4: // TRANS_MIRROR_ROT270
			// The matrix is post-concatenated, so the mirror applies first and the turn second.
			matrix.postScale(-1, 1);
			matrix.postRotate(270);
			break;
		case 5: // TRANS_ROT90
			matrix.postRotate(90);
			break;
		case 6: // TRANS_ROT270
			matrix.postRotate(270);
			break;
		case 7: // TRANS_MIRROR_ROT90
			matrix.postScale(-1, 1);
			matrix.postRotate(90);
			break;
		default:
			throw new IllegalArgumentException("transform " + transform);
		}
	}

	/**
	 * A Graphics over an Android Canvas. Coordinates are translated by the Graphics translation
	 * and clipped to the clip rectangle, which is kept in canvas coordinates. Every operation
	 * saves and restores the canvas, so the canvas keeps no state between calls.
	 */
	public static class CanvasGraphics extends Graphics {
		private final Canvas canvas;
		private final Bitmap bitmap;
		private final Paint paint = new Paint();
		private final Paint textPaint = new Paint();
		private final Path path = new Path();
		private final RectF rect = new RectF();
		private final Rect source = new Rect();
		private final Rect target = new Rect();
		private final Matrix matrix = new Matrix();
		private Font font;
		/**
		 * getClipX and getClipY subtract the current translation: with clipX 10 and a translation
		 * of 4, getClipX gives 6.
		 */
		private int clipX;
		private int clipY;
		private int clipWidth;
		private int clipHeight;

		public CanvasGraphics(Bitmap bitmap) {
			this(new Canvas(bitmap), bitmap);
		}

		public CanvasGraphics(Canvas canvas) {
			this(canvas, null);
		}

		private CanvasGraphics(Canvas canvas, Bitmap bitmap) {
			this.canvas = canvas;
			this.bitmap = bitmap;
			// MIDP draws whole pixels.
			paint.setAntiAlias(false);
			reset();
		}

		/**
		 * Reads ARGB pixels of the drawing surface at translated coordinates. Only a Graphics made
		 * from a Bitmap has pixels to read.
		 */
		public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width,
				int height) {
			// The clip does not limit what is read. A rectangle that reaches outside the bitmap
			// makes getPixels throw.
			bitmap.getPixels(rgbData, offset, scanlength, x + getTranslateX(), y + getTranslateY(),
					width, height);
		}

		@Override
		public void reset() {
			// Translating by the negative of the current translation brings it back to 0, 0.
			translate(-getTranslateX(), -getTranslateY());
			clipX = 0;
			clipY = 0;
			// The full clip is the canvas size, for example 240 x 320 for the device screen.
			clipWidth = canvas.getWidth();
			clipHeight = canvas.getHeight();
			font = Font.getDefaultFont();
			// Colour 0 is black, and argb() draws it opaque.
			setColor(0);
			setStrokeStyle(SOLID);
		}

		/**
		 * Clips and translates the canvas and sets the paint's colour and style. Each call is
		 * paired with end().
		 */
		private Paint begin(Paint.Style style) {
			canvas.save();
			// The clip is applied before the translation because it is kept in canvas coordinates.
			canvas.clipRect(clipX, clipY, clipX + clipWidth, clipY + clipHeight);
			canvas.translate(getTranslateX(), getTranslateY());
			paint.setColor(argb());
			paint.setStyle(style);
			return paint;
		}

		private void end() {
			canvas.restore();
		}

		/**
		 * A colour without alpha, as setColor(int) takes it, is drawn opaque; a colour with alpha
		 * keeps it.
		 */
		private int argb() {
			int color = getColor();
			// For example, 0x00FF0000 draws as 0xFFFF0000, while 0x80FF0000 stays half
			// transparent.
			return (color >>> 24) == 0 ? color | 0xFF000000 : color;
		}

		private static int anchorX(int x, int width, int anchor) {
			// HCENTER takes precedence over RIGHT; with neither, x is the left edge. A width of 5
			// centred at 10 starts at 8.
			if ((anchor & HCENTER) != 0) {
				return x - width / 2;
			}
			return (anchor & RIGHT) != 0 ? x - width : x;
		}

		private static int anchorY(int y, int height, int anchor) {
			// VCENTER takes precedence over BOTTOM; with neither, y is the top edge.
			if ((anchor & VCENTER) != 0) {
				return y - height / 2;
			}
			return (anchor & BOTTOM) != 0 ? y - height : y;
		}

		@Override
		public void setFont(Font f) {
			// A null font falls back to the default font instead of throwing.
			font = f == null ? Font.getDefaultFont() : f;
		}

		@Override
		public Font getFont() {
			return font;
		}

		@Override
		public void setStrokeStyle(int style) {
			if (style != SOLID && style != DOTTED) {
				throw new IllegalArgumentException();
			}
			// DOTTED draws one pixel on, one pixel off. The effect stays on the shared paint for
			// every stroke until the style changes.
			paint.setPathEffect(style == DOTTED ? new DashPathEffect(new float[] { 1, 1 }, 0) : null);
		}

		@Override
		public int getClipX() {
			return clipX - getTranslateX();
		}

		@Override
		public int getClipY() {
			return clipY - getTranslateY();
		}

		@Override
		public int getClipWidth() {
			return clipWidth;
		}

		@Override
		public int getClipHeight() {
			return clipHeight;
		}

		@Override
		public void setClip(int x, int y, int width, int height) {
			// Replaces the clip entirely, where clipRect intersects it. It is stored in canvas
			// coordinates by adding the translation.
			clipX = x + getTranslateX();
			clipY = y + getTranslateY();
			clipWidth = width;
			clipHeight = height;
		}

		@Override
		public void clipRect(int x, int y, int width, int height) {
			// In long arithmetic, so a width such as Integer.MAX_VALUE does not overflow.
			long left = Math.max(clipX, (long) x + getTranslateX());
			long top = Math.max(clipY, (long) y + getTranslateY());
			long right = Math.min((long) clipX + clipWidth, (long) x + getTranslateX() + width);
			long bottom = Math.min((long) clipY + clipHeight, (long) y + getTranslateY() + height);
			clipX = (int) left;
			clipY = (int) top;
			// A clip never has a negative size. Clips spanning 0..10 and 20..30 give a width of 0.
			clipWidth = (int) Math.max(0, right - left);
			clipHeight = (int) Math.max(0, bottom - top);
		}

		@Override
		public void drawLine(int x1, int y1, int x2, int y2) {
			Paint p = begin(Paint.Style.STROKE);
			// Pixel centres, and both end points, which a hairline may leave out.
			canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, p);
			canvas.drawPoint(x1 + 0.5f, y1 + 0.5f, p);
			canvas.drawPoint(x2 + 0.5f, y2 + 0.5f, p);
			end();
		}

		@Override
		public void fillRect(int x, int y, int width, int height) {
			// A zero or negative size draws nothing.
			if (width <= 0 || height <= 0) {
				return;
			}
			canvas.drawRect(x, y, x + width, y + height, begin(Paint.Style.FILL));
			end();
		}

		@Override
		public void drawRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
			drawRoundRect(x, y, width, height, arcWidth, arcHeight);
		}

		@Override
		public void fillRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
			rect.set(x, y, x + width, y + height);
			// MIDP gives an arc's full width and height, while Android takes radii, so both are
			// halved: an arc width of 10 becomes a radius of 5.
			canvas.drawRoundRect(rect, arcWidth / 2f, arcHeight / 2f, begin(Paint.Style.FILL));
			end();
		}

		@Override
		public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
			// Outlines are shifted half a pixel onto pixel centres, and fills are not. An outline
			// of width 10 covers eleven pixels, x to x + 10.
			rect.set(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f);
			canvas.drawRoundRect(rect, arcWidth / 2f, arcHeight / 2f, begin(Paint.Style.STROKE));
			end();
		}

		/**
		 * MIDP angles run counter-clockwise from three o'clock, Android's clockwise.
		 */
		@Override
		public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
			rect.set(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f);
			// Negating both angles turns MIDP's counter-clockwise into Android's clockwise: a
			// start of 90, the top, becomes -90.
			canvas.drawArc(rect, -startAngle, -arcAngle, false, begin(Paint.Style.STROKE));
			end();
		}

		@Override
		public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
			rect.set(x, y, x + width, y + height);
			// useCenter true fills a pie slice out to the centre; drawArc passes false so that
			// only the curve is drawn.
			canvas.drawArc(rect, -startAngle, -arcAngle, true, begin(Paint.Style.FILL));
			end();
		}

		@Override
		public void drawOval(int x, int y, int width, int height) {
			rect.set(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f);
			canvas.drawOval(rect, begin(Paint.Style.STROKE));
			end();
		}

		@Override
		public void fillOval(int x, int y, int width, int height) {
			rect.set(x, y, x + width, y + height);
			canvas.drawOval(rect, begin(Paint.Style.FILL));
			end();
		}

		/**
		 * Fills the circle or ellipse inside the rectangle.
		 */
		@Override
		public void fillCircle(int x, int y, int width, int height) {
			fillOval(x, y, width, height);
		}

		private void triangle(int x1, int y1, int x2, int y2, int x3, int y3) {
			path.reset();
			path.moveTo(x1 + 0.5f, y1 + 0.5f);
			path.lineTo(x2 + 0.5f, y2 + 0.5f);
			path.lineTo(x3 + 0.5f, y3 + 0.5f);
			// Closed, so the outline also draws the edge back to the first corner.
			path.close();
		}

		@Override
		public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
			triangle(x1, y1, x2, y2, x3, y3);
			canvas.drawPath(path, begin(Paint.Style.STROKE));
			end();
		}

		/**
		 * The filled area includes the edges, so a triangle whose corners lie on a line still
		 * covers that line.
		 */
		@Override
		public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
			triangle(x1, y1, x2, y2, x3, y3);
			Paint p = begin(Paint.Style.FILL);
			canvas.drawPath(path, p);
			p.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, p);
			end();
		}

		/**
		 * A triangle given by two corners is the one whose third corner repeats the second: it
		 * covers the line between them.
		 */
		@Override
		public void fillTriangle(int x1, int y1, int x2, int y2) {
			fillTriangle(x1, y1, x2, y2, x2, y2);
		}

		/**
		 * Fills the polygon through the given corners; fewer than three sides fill nothing.
		 */
		@Override
		public void fillPolygon(int x1, int y1, int x2, int y2, int x3, int y3, int sides) {
			// Only three corners are given, so a polygon of three or more sides fills that
			// triangle.
			if (sides >= 3) {
				fillTriangle(x1, y1, x2, y2, x3, y3);
			}
		}

		@Override
		public void drawString(String str, int x, int y, int anchor) {
			if (anchor == 0) {
				anchor = TOP | LEFT;
			}
			// Text uses its own paint, copied from the font on each call, so font settings never
			// reach the paint used for shapes.
			textPaint.set(font.getPaint());
			textPaint.setColor(argb());
			int width = font.stringWidth(str);
			int left = anchorX(x, width, anchor);
			int baseline;
			// Every anchor becomes a baseline for drawText. For a font 16 high with its baseline
			// at 12 and y 0: TOP gives 12, VCENTER 4, BOTTOM -4.
			if ((anchor & BASELINE) != 0) {
				baseline = y;
			} else if ((anchor & BOTTOM) != 0) {
				baseline = y - font.getHeight() + font.getBaselinePosition();
			} else if ((anchor & VCENTER) != 0) {
				baseline = y - font.getHeight() / 2 + font.getBaselinePosition();
			} else {
				baseline = y + font.getBaselinePosition();
			}
			// Called for the clip and translation only; the text is drawn with textPaint, not with
			// the paint that begin returns.
			begin(Paint.Style.FILL);
			canvas.drawText(str, left, baseline, textPaint);
			end();
		}

		@Override
		public void drawImage(Image img, int x, int y, int anchor) {
			// A null paint draws the bitmap as it is; the Graphics colour has no effect.
			begin(Paint.Style.FILL);
			canvas.drawBitmap(img.getBitmap(), anchorX(x, img.getWidth(), anchor),
					anchorY(y, img.getHeight(), anchor), null);
			end();
		}

		@Override
		public void drawRegion(Image src, int x_src, int y_src, int width, int height,
				int transform, int x_dest, int y_dest, int anchor) {
			matrix.reset();
			// Built about the origin, so mapRect finds where the region lands. A quarter turn of a
			// 10 x 20 region gives left -20 and top 0.
			applyTransform(transform, matrix);
			rect.set(0, 0, width, height);
			matrix.mapRect(rect);
			// Transforms 4 to 7 turn the region a quarter, so its width and height swap.
			int destWidth = transform >= 4 ? height : width;
			int destHeight = transform >= 4 ? width : height;
			// Subtracting rect.left and rect.top moves the turned region so it starts at the
			// anchored point.
			matrix.postTranslate(anchorX(x_dest, destWidth, anchor) - rect.left,
					anchorY(y_dest, destHeight, anchor) - rect.top);
			begin(Paint.Style.FILL);
			canvas.concat(matrix);
			source.set(x_src, y_src, x_src + width, y_src + height);
			// The region is drawn at 0, 0 in its own size, and the matrix turns it and places it.
			target.set(0, 0, width, height);
			canvas.drawBitmap(src.getBitmap(), source, target, null);
			end();
		}

		@Override
		public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width,
				int height, boolean processAlpha) {
			if (width <= 0 || height <= 0) {
				return;
			}
			// Copied into a packed array, because the rows of rgbData are scanlength apart and may
			// hold pixels beyond width.
			int[] pixels = new int[width * height];
			for (int row = 0; row < height; row++) {
				for (int col = 0; col < width; col++) {
					int pixel = rgbData[offset + row * scanlength + col];
					// Without processAlpha, every pixel is drawn opaque.
					pixels[row * width + col] = processAlpha ? pixel : pixel | 0xFF000000;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
			begin(Paint.Style.FILL);
			// Drawn at x, y after begin's translation, with no anchor.
			canvas.drawBitmap(bitmap, x, y, null);
			end();
		}
	}

	/**
	 * The Bluetooth name LocalDevice reports; while empty, the adapter's own name is reported.
	 */
	public String friendlyName;

	/**
	 * The peers reached by Bluetooth: the last one accepted by a notifier, and the last one a
	 * client connected to. RemoteDevice.getRemoteDevice prefers the first.
	 */
	public com.bluetooth.RemoteDevice bluetoothPeer;
	public com.bluetooth.RemoteDevice fallbackBluetoothPeer;

	/**
	 * Opens the connection the name asks for: btl2cap:// or btspp:// to localhost a notifier, to
	 * another device a client (its address follows "MACadd"); socket://:port a server,
	 * socket://host:port a client; datagram://:port or datagram://host:port; file:///path. The
	 * mode and timeouts are not used. An I/O error propagates unchanged although none is declared,
	 * and another scheme throws ConnectionNotFoundException.
	 */
	public com.connection.Connection openConnection(String name, int mode, boolean timeouts) {
		try {
			if (name.startsWith("btl2cap://localhost") || name.startsWith("btspp://localhost")) {
				return new com.bluetooth.L2capConnectionNotifierImpl(name);
			} else if (name.startsWith("btl2cap://") || name.startsWith("btspp://")) {
				return com.bluetooth.L2capConnectionImpl.open(name);
			} else if (name.startsWith("socket://:")) {
				return new com.connection.ServerSocketImpl(name);
			} else if (name.startsWith("socket://")) {
				return new com.connection.SocketConnectionImpl(name);
			} else if (name.startsWith("datagram://")) {
				return new com.connection.UdpConnectionImpl(name);
			} else if (name.startsWith("file://")) {
				return new com.quavalio.FileConnectionImpl(name);
			}
			throw new com.a.a.c.ConnectionNotFoundException(name);
		} catch (java.io.IOException e) {
			throw com.bluetooth.L2capConnectionImpl.<RuntimeException>sneakyThrow(e);
		}
	}
}

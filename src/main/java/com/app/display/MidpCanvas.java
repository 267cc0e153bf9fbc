/*
 * Repaint requests and flushes go through the display the canvas is attached to, and do nothing
 * while that display is null. Showing a canvas asks for one repaint. The canvas reports itself as
 * the CANVAS screen type.
 */
package com.app.display;

import android.util.Log;
import android.view.View;

import org.briviro.core.DeviceManager;
import org.briviro.core.DisplayManager;

/**
 * All canvases draw into the shared DisplayManager.canvasView. Key and capability queries are
 * forwarded to the current device.
 */
public abstract class MidpCanvas extends Displayable {
	/**
	 * Game action codes. The KEY_ constants below equal the character codes of '0' to '9', '#' and
	 * '*'.
	 */
	public static final int UP = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int DOWN = 6;
	public static final int FIRE = 8;
	public static final int GAME_A = 9;
	public static final int GAME_B = 10;
	public static final int GAME_C = 11;
	public static final int GAME_D = 12;
	public static final int KEY_NUM0 = 48;
	public static final int KEY_NUM1 = 49;
	public static final int KEY_NUM2 = 50;
	public static final int KEY_NUM3 = 51;
	public static final int KEY_NUM4 = 52;
	public static final int KEY_NUM5 = 53;
	public static final int KEY_NUM6 = 54;
	public static final int KEY_NUM7 = 55;
	public static final int KEY_NUM8 = 56;
	public static final int KEY_NUM9 = 57;
	public static final int KEY_POUND = 35;
	public static final int KEY_STAR = 42;

	protected abstract void paint(Graphics g);

	public int getKeyCode(int gameAction) {
		return DeviceManager.device.getKeyCode(gameAction);
	}

	public int getGameAction(int keyCode) {
		return DeviceManager.device.getGameAction(keyCode);
	}

	public String getKeyName(int keyCode) {
		return DeviceManager.device.getKeyName(keyCode);
	}

	/**
	 * The region is only logged, and the whole canvas is requested, so repaintRegion(0, 0, 10, 10)
	 * repaints everything.
	 */
	public final void repaintRegion(int x, int y, int width, int height) {
		Log.d("midpcanvas", "repaint x:" + x + " y:" + y + " w:" + width
				+ " h:" + height);
		requestRepaint();
	}

	@Override
	public void showNotify() {
		super.showNotify();
		// getType can be overridden, so a subclass that reports another type skips this repaint on
		// show.
		if (getType() == CANVAS) {
			requestRepaint();
		}
	};

	@Override
	public int getType() {
		return CANVAS;
	}

	public boolean hasPointerEvents() {
		return DeviceManager.device.hasPointerEvents();
	}

	public boolean hasRepeatEvents() {
		return DeviceManager.device.hasRepeatEvents();
	}

	public boolean isDoubleBuffered() {
		return DeviceManager.device.isDoubleBuffered();
	}

	public boolean hasPointerMotion() {
		return DeviceManager.device.hasPointerMotion();
	}

	public final void requestRepaint() {
		// While display is null, the request is dropped rather than kept for later.
		if (display != null) {
			display.repaint(this);
		}
	}

	public final void flushRepaints() {
		if (display != null) {
			// Flushing is handed to display.yieldThread; with no display it returns at once.
			display.yieldThread();
		}
	}

	@Override
	public boolean hasTransparency() {
		return false;
	}

	@Override
	public View getView() {
		return DisplayManager.canvasView;
	}

	/**
	 * The canvas view always fills the activity, so both modes look the same.
	 */
	public void setFullScreenMode(boolean mode) {
	}

	public void onFocusChanged(boolean focused) {

	}

}

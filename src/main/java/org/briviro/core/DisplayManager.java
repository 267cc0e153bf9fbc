package org.briviro.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.app.display.Display;

/**
 * Holds the one view that every canvas shows.
 */
public final class DisplayManager {
	public static View canvasView;

	private DisplayManager() {
	}

	/**
	 * Draws the device's last flushed screen over the whole view, and hands touches on to the
	 * display scaled to the device screen.
	 */
	static class CanvasView extends View {
		private final Rect bounds = new Rect();

		CanvasView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The whole view is the target, so the device screen stretches to any view size
			// without keeping its aspect.
			bounds.set(0, 0, getWidth(), getHeight());
			DeviceManager.device.drawFront(canvas, bounds);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// View pixels become device pixels: on a 480-wide view, a touch at 240 becomes 120 on
			// the 240-wide device.
			int x = (int) (event.getX() * DeviceManager.device.getWidth() / getWidth());
			int y = (int) (event.getY() * DeviceManager.device.getHeight() / getHeight());
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				Display.instance.pointerPressed(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				Display.instance.pointerDragged(x, y);
				break;
			case MotionEvent.ACTION_UP:
				Display.instance.pointerReleased(x, y);
				break;
			}
			// Every touch is consumed, so the view keeps receiving the move and up events of a
			// gesture.
			return true;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// repaint later
			MessageDispatcher.sendEmptyMessage(40965);
		}
	}
}

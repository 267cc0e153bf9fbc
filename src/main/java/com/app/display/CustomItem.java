/*
 * Base for items that draw themselves. A private View subclass forwards each onDraw to paint,
 * which wraps the Android canvas in a device Graphics and calls the subclass's paintContent at the
 * canvas size. Touch down, move and up reach onPointerPress, onPointerDrag and onPointerRelease,
 * and the view losing focus reaches onFocusLost. repaint and repaintRegion use postInvalidate, so
 * any thread may call them. getView applies the subclass's minimum size each time the view is
 * fetched.
 */
package com.app.display;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.briviro.core.DeviceManager;
import org.briviro.core.Platform;
import org.briviro.plugin.device.MIDPDevice;

public abstract class CustomItem extends Item implements
		View.OnFocusChangeListener {
	/**
	 * Interaction flags, each a distinct power of two so that they can be combined with a bitwise
	 * or.
	 */
	protected static final int NONE = 0;
	protected static final int TRAVERSE_HORIZONTAL = 1;
	protected static final int TRAVERSE_VERTICAL = 2;
	protected static final int KEY_PRESS = 4;
	protected static final int KEY_RELEASE = 8;
	protected static final int KEY_REPEAT = 16;
	protected static final int POINTER_PRESS = 32;
	protected static final int POINTER_RELEASE = 64;
	protected static final int POINTER_DRAG = 128;
	private CanvasView canvasView;
	private Graphics graphics;

	protected void onKeyPress(int keyCode) {
	}

	protected void onKeyRelease(int keyCode) {
	}

	protected void onKeyRepeat(int keyCode) {
	}

	class CanvasView extends View {
		public CanvasView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			CustomItem.this.paint(canvas);
		}

		/**
		 * Hands touches on to the item, in the view's own coordinates.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The casts truncate fractional coordinates, so 12.7 becomes 12.
			int x = (int) event.getX();
			int y = (int) event.getY();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				onPointerPress(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				onPointerDrag(x, y);
				break;
			case MotionEvent.ACTION_UP:
				onPointerRelease(x, y);
				break;
			}
			// Returning true for every event keeps the view receiving the rest of a gesture after
			// ACTION_DOWN; other actions, such as cancel, reach no callback.
			return true;
		}
	}

	/**
	 * Wraps the Android canvas in a Graphics object and paints the item
	 * content at the canvas size.
	 */
	public void paint(Canvas canvas) {
		// Each draw hands over its own canvas, so every draw gets a new wrapper with the full
		// clip and no translation.
		this.graphics = new MIDPDevice.CanvasGraphics(canvas);

		paintContent(this.graphics, canvas.getWidth(), canvas.getHeight());
	}

	public CustomItem(String label) {
		super(label);
		canvasView = new CanvasView(Platform.getActivity());
		canvasView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		canvasView.setOnFocusChangeListener(this);
	}

	/**
	 * Returns true for every direction here; subclasses override it to use the viewport and
	 * rectangle.
	 */
	protected boolean traverse(int dir, int viewportWidth, int viewportHeight,
			int[] visRect_inout) {
		return true;
	}

	public int getKeyCode(int gameAction) {
		// Game actions of 0 or below map to 0 without asking the device.
		return (gameAction > 0) ? DeviceManager.device
				.getKeyCode(gameAction) : 0;
	}

	protected abstract int getItemHeight(int w);

	protected abstract int getItemWidth(int h);

	protected final void repaintRegion(int x, int y, int width, int height) {
		// Turns width and height into the right and bottom edges that postInvalidate takes: (10,
		// 20, 30, 40) invalidates x 10..40 and y 20..60.
		canvasView.postInvalidate(x, y, x + width, y + height);
	}

	protected final void repaint() {
		canvasView.postInvalidate();
	}

	protected abstract void paintContent(Graphics g, int w, int h);

	@Override
	public View getView() {
		return getCanvasView();
	}

	public CanvasView getCanvasView() {
		// The minimum size is read from the subclass on every fetch, so a changed size takes
		// effect the next time the view is requested.
		canvasView.setMinimumHeight(getMinHeight());
		canvasView.setMinimumWidth(getMinWidth());
		return canvasView;
	}

	protected final int getPaddingHint() {
		return NONE;
	}

	protected void onFocusLost() {

	}

	protected abstract int getMinWidth();

	protected abstract int getMinHeight();

	protected void onPointerPress(int x, int y) {
	}

	protected void onPointerRelease(int x, int y) {
	}

	protected void onPointerDrag(int x, int y) {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only focus loss on this item's own view is reported; gaining focus calls nothing.
		if (v == canvasView && hasFocus == false) {
			onFocusLost();
		}
	}

}

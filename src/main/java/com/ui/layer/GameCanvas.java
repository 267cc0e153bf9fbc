package com.ui.layer;

import com.app.display.Graphics;
import com.app.display.Image;
import com.app.display.MidpCanvas;

/**
 * A canvas that draws into its own off-screen image and shows it on flushGraphics. Display reports
 * presses and repeats through updateKeyState, never releases, so each game-action bit (1 << action)
 * is latched until getKeyStates reads it.
 */
public abstract class GameCanvas extends MidpCanvas {
	private Image buffer;
	/**
	 * Bit n set means game action n was pressed or repeated since the last read.
	 */
	private int keyStates;

	/**
	 * Key events still reach keyPressed and the other handlers whatever the argument is.
	 */
	protected GameCanvas(boolean suppressKeyEvents) {
	}

	@Override
	public int getType() {
		return GAMECANVAS;
	}

	/**
	 * kind 0 is a press and 1 a repeat; both latch the key's game action.
	 */
	public synchronized void updateKeyState(int kind, int keyCode) {
		// Codes with no game action give 0 and set nothing.
		int action = getGameAction(keyCode);
		if (action != 0) {
			// Action 1 sets 1 << 1 = 2. Repeated presses leave the one bit set.
			keyStates |= 1 << action;
		}
	}

	public synchronized int getKeyStates() {
		int states = keyStates;
		// Reading clears every bit, so each press is reported once.
		keyStates = 0;
		return states;
	}

	protected Graphics getGraphics() {
		if (buffer == null) {
			// Made on first use at the canvas's size at that moment.
			buffer = Image.createMutableImage(getWidth(), getHeight());
		}
		return buffer.getGraphics();
	}

	@Override
	public void paint(Graphics g) {
		// Nothing is drawn until getGraphics has made the buffer.
		if (buffer != null) {
			g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	public void flushGraphics() {
		// Only asks for a repaint; paint then copies the buffer to the screen.
		requestRepaint();
	}
}

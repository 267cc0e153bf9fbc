package com.ui.layer;

import com.app.display.Graphics;

/**
 * A visual element with a position, a size and a visibility flag. Subclasses paint themselves at
 * their position.
 */
public abstract class Layer {
	private int x;
	private int y;
	private int width;
	private int height;
	private boolean visible;

	Layer(int x, int y, int width, int height, boolean visible) {
		this.x = x;
		this.y = y;
		// The size is set through setSize, so an override in this package also runs for the first
		// size, before the subclass's own fields are set.
		setSize(width, height);
		this.visible = visible;
	}

	/**
	 * Package-private: only this package can resize a layer, while anyone can move it.
	 */
	void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final boolean isVisible() {
		return visible;
	}

	public abstract void paint(Graphics g);
}

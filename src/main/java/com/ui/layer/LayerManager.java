package com.ui.layer;

import android.util.Log;

import com.app.display.Graphics;

import java.util.Vector;

/**
 * Paints its layers in reverse order, so index 0 is drawn last and appears on top.
 */
public class LayerManager {

	private Vector<Layer> layers;

	private int offsetY = 0;

	private int offsetX = 0;

	private int clipHeight = Integer.MAX_VALUE;

	private int clipWidth = Integer.MAX_VALUE;

	public LayerManager() {
		layers = new Vector<Layer>();
		Log.d("LayerManager", "LayerManager is created.");
	}

	public void addLayer(Layer layer) {
		layers.add(layer);
	}

	public void insertLayer(Layer layer, int index) {
		layers.insertElementAt(layer, index);
	}

	public void removeLayer(Layer layer) {
		layers.remove(layer);
	}

	public Layer getLayer(int index) {
		return layers.get(index);
	}

	public void paint(Graphics g, int x, int y) {
		int clipW = g.getClipWidth(), clipH = g.getClipHeight(), clipY = g
				.getClipY(), clipX = g.getClipX();
		// Shifts the origin so that the viewport corner lands at (x, y). Example: x = 10, offsetX
		// = 4 draws a layer at 4 at screen 10. The translate after the loop undoes this.
		g.translate(x - offsetX, y - offsetY);
		g.clipRect(offsetX, offsetY, clipWidth, clipHeight);
		// Layers are painted from the last one to the first one.
		for (int i = getSize(); --i >= 0; ) {
			Layer layer = getLayer(i);
			if (layer.isVisible()) {
				layer.paint(g);
			}
		}
		g.translate(-x + offsetX, -y + offsetY);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	public int getSize() {
		return layers.size();
	}

	/**
	 * Sets the view port of this layer manager: its offset into the drawing
	 * area and its size. Defaults to an offset of (0,0) and the largest
	 * possible size.
	 * 
	 * @param x
	 *            the x-coordinate of the upper-left corner
	 * @param y
	 *            the y-coordinate of the upper-left corner
	 * @param width
	 *            width of the view port
	 * @param height
	 *            height of the view port
	 * 
	 * @throws IllegalArgumentException
	 *             if width or height is negative
	 * 
	 */
	public void setViewport(int x, int y, int width, int height) {
		// Only the size must be non-negative; the offset may be any value.
		if (width < 0 || height < 0)
			throw new IllegalArgumentException();
		offsetX = x;
		offsetY = y;
		clipWidth = width;
		clipHeight = height;
	}

}

/*
 * Loads a tile map from resource "/b" and draws its layers to the screen. Layers can be drawn one
 * at a time through MapLayer.render, or through one off-screen buffer that wraps in both axes and
 * is shared by every TileMap. The usual order is load, then set buffered, then prepare (which
 * sizes the buffer and loads layer images), then setScroll and paintRange or paintLayers. In
 * buffered mode, drawView redraws only the tile strips that a scroll exposes, unless dirty asks
 * for a full redraw.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.enhance.MIDPHelper;

import com.app.display.Graphics;
import com.app.display.Image;

public class TileMap {
	
	public byte kind;
	public int columns;
	public int rows;
	public int tileWidth;
	public int tileHeight;
	public int layerCount;
	public MapLayer[] layers;
	public int flags;
	public int scrollX;
	public int scrollY;
	public MapLayer focusLayer;
	/**
	 * Counts advanceFrame calls.
	 */
	public int frameCount = 0;

	public int viewWidth;
	public int viewHeight;
	private int bufWidth;
	private int bufHeight;
	/**
	 * The tile range last drawn into the buffer; drawView compares it with the new range to find
	 * the exposed strips.
	 */
	private int lastCol0;
	private int lastRow0;
	private int lastCol1;
	private int lastRow1;
	public boolean dirty = true;
	public boolean buffered = false;
	/**
	 * Static, so all maps share one buffer. The first buffered prepare creates it, and
	 * releaseBuffers or release drops it.
	 */
	private static Graphics graphics;
	private static Image buffer;

	private TileMap(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	private void drawTiles(int firstLayer, int lastLayer, int firstCol, int firstRow, int lastCol, int lastRow) {
		// Buffer coordinates wrap, so tile column firstCol goes to (firstCol*tileWidth) mod bufWidth.
		int startBufX = tileWidth * firstCol % bufWidth;
		for (int layerIndex = firstLayer; layerIndex <= lastLayer; layerIndex++) {
			// Only layers of type 2 are drawn into the buffer.
			if (layers[layerIndex].type == 2) {
				for (int row = firstRow; row <= lastRow; row++) {
					if (row >= rows) {
						continue;
					}
					// Rows wrap the same way as columns: with bufHeight 192 and tileHeight 16, row
					// 13 goes to bufY 16.
					int bufY = tileHeight * row % bufHeight;
					if (bufY >= bufHeight) {
						bufY -= bufHeight;
					}
					int bufX=startBufX;
					for (int col = firstCol; col <= lastCol; col++) {
						if (col >= columns) {
							continue;
						}
						short tile = layers[layerIndex].data[(row * columns
								+ col)];
						
						// -1 marks an empty cell, which is left untouched. Bits 0x4000 and 0x2000
						// flip the tile, and the low 12 bits index the tileset. With a 128-wide
						// image and 16-pixel tiles, tile 11 comes from (48, 16).
						if (tile != -1) {
							int flip = GameView.flipBits(
									(tile & 0x4000) != 0,
									(tile & 0x2000) != 0);
							tile = (short) (tile & 0xFFF);
							int tilesPerRow = layers[layerIndex].image.getWidth()
									/ tileWidth;
							int srcX = tile % tilesPerRow * tileWidth;
							int srcY = tile / tilesPerRow * tileHeight;
							graphics.setClip(bufX, bufY,
									tileWidth,
									tileHeight);
							graphics.clipRect(bufX, bufY,
									tileWidth,
									tileHeight);
							// Unflipped tiles draw the whole tileset shifted under a tile-sized
							// clip; flipped tiles use drawRegion.
							if (flip == 0) {
								graphics.drawImage(
										layers[layerIndex].image, bufX
												- srcX,
										bufY - srcY, 20);
							} else {
								graphics.drawRegion(
										layers[layerIndex].image, srcX,
										srcY, tileWidth,
										tileHeight, flip, bufX,
										bufY, 0);
							}
						}
						bufX += tileWidth;
						if (bufX >= bufWidth) {
							bufX -= bufWidth;
						}

					}
				}
			}
		}
	}

	/**
	 * Visible tile range: with x 50, tileWidth 16 and viewWidth 176, the columns run from 3 to 14.
	 */
	private void drawView(Graphics g, int firstLayer, int lastLayer, int x, int y) {
		int col0 = x / tileWidth;
		int row0 = y / tileHeight;
		int col1 = (this.viewWidth + x) / tileWidth;
		int row1 = (this.viewHeight + y) / tileHeight;
		if (dirty) {
			dirty = false;
			drawTiles(firstLayer, lastLayer, col0, row0, col1, row1);
			lastCol0 = col0;
			lastRow0 = row0;
			lastCol1 = col1;
			lastRow1 = row1;
		} else {
			// Scrolling right draws columns lastCol1+1..col1, and scrolling left draws
			// col0..lastCol0-1. setScroll forces a full redraw for moves larger than one tile,
			// which keeps these strips narrow.
			if ((lastCol0 != col0) || (lastCol1 != col1)) {
				int colStop = 0;
				int colStart = 0;
				if ((lastCol0 < col0) || (lastCol1 < col1)) {
					colStart = lastCol1 + 1;
					colStop = col1;
				} else {
					colStart = col0;
					colStop = lastCol0 - 1;
				}
				drawTiles(firstLayer, lastLayer, colStart, row0, colStop, row1);
				lastCol0 = col0;
				lastCol1 = col1;
			}
			if ((lastRow0 != row0) || (lastRow1 != row1)) {
				int rowStop = 0;
				int rowStart = 0;
				if ((lastRow0 < row0) || (lastRow1 < row1)) {
					rowStart = lastRow1 + 1;
					rowStop = row1;
				} else {
					rowStart = row0;
					rowStop = lastRow0 - 1;
				}
				drawTiles(firstLayer, lastLayer, col0, rowStart, col1, rowStop);
				lastRow0 = row0;
				lastRow1 = row1;
			}
		}
		// The view's corner in buffer coordinates. If it wraps, the view is copied in two or four
		// pieces. With bufWidth 208, x 180 and viewWidth 176, wx1 is 148, so 28 pixels come from
		// buffer x 180 and 148 pixels from buffer x 0 at screen x 28.
		int wx0 = x % bufWidth;
		int wy0 = y % bufHeight;
		int wx1 = (this.viewWidth + x) % bufWidth;
		int wy1 = (this.viewHeight + y) % bufHeight;
		g.setClip(0, 0, this.viewWidth, this.viewHeight);
		g.clipRect(0, 0, this.viewWidth, this.viewHeight);
		if (wx1 > wx0) {
			if (wy1 > wy0) {
				drawRegion(g, wx0, wy0, this.viewWidth, this.viewHeight, 0,
						0);
			} else {
				drawRegion(g, wx0, wy0, this.viewWidth,
						this.viewHeight - wy1, 0, 0);
				drawRegion(g, wx0, 0, this.viewWidth, wy1, 0,
						this.viewHeight - wy1);
			}
		} else if (wy1 > wy0) {
			drawRegion(g, wx0, wy0, this.viewWidth - wx1, this.viewHeight,
					0, 0);
			drawRegion(g, 0, wy0, wx1, this.viewHeight, this.viewWidth
					- wx1, 0);
		} else {
			drawRegion(g, wx0, wy0, this.viewWidth - wx1, this.viewHeight
					- wy1, 0, 0);
			drawRegion(g, wx0, 0, this.viewWidth - wx1, wy1, 0,
					this.viewHeight - wy1);
			drawRegion(g, 0, wy0, wx1, this.viewHeight - wy1, this.viewWidth
					- wx1, 0);
			drawRegion(g, 0, 0, wx1, wy1, this.viewWidth - wx1, this.viewHeight
					- wy1);
		}
		g.setClip(0, 0, this.viewWidth, this.viewHeight);
	}

	/**
	 * Copies the buffer so that buffer point (srcX, srcY) lands at screen point (x, y), clipped to
	 * width by height.
	 */
	private void drawRegion(Graphics g, int srcX, int srcY, int width, int height, int x,
			int y) {
		g.setClip(x, y, width, height);
		g.clipRect(x, y, width, height);
		g.drawImage(buffer, x - srcX, y - srcY,
				0);
	}

	public static TileMap load(int index, int width, int height)
			throws IOException {
		// drawTip is called with rising values as loading moves on.
		GameMain.drawTip(60);
		TileMap tileMap = new TileMap(width, height);
		
		
		DataInputStream data = new DataInputStream(MIDPHelper.getResourceAsStream("/b".getClass(), "/b"));
		int numMaps;
		int[] maps;
		GameMain.drawTip(65);
		numMaps = data.readUnsignedShort();
		maps = new int[numMaps];
		for (int i = 0; i < numMaps; i++) {
			maps[i] = data.readInt();
		}

		// Table entry maps[index-1] is the byte offset of map index, counted from the end of the
		// table; map 0 needs no skip.
		if (index > 0){
			data.skip(maps[index - 1]);
		}
		
		tileMap.kind = data.readByte();
		
		tileMap.flags = data.readInt();
		tileMap.tileWidth = data.readUnsignedByte();
		tileMap.tileHeight = data.readUnsignedByte();
		// Columns and rows are single bytes, so each is at most 255.
		tileMap.columns = data.readUnsignedByte();
		tileMap.rows = data.readUnsignedByte();
		tileMap.layerCount = data.readShort();

		GameMain.drawTip(75);
		tileMap.layers = new MapLayer[tileMap.layerCount];
		for (int i = 0; i < tileMap.layerCount; i++) {
			tileMap.layers[i] = new MapLayer(tileMap);
			tileMap.layers[i].load(data);
			if (tileMap.layers[i].type == 3) {
				// If several layers have type 3, the last one becomes focusLayer.
				tileMap.focusLayer = tileMap.layers[i];
			}
		}
		data.close();
		GameMain.drawTip(80);
		return tileMap;
	}

	public void paintLayer(Graphics g, int index) {
		if ((index < 0) || (index >= this.layerCount)) {
			return;
		}
		this.layers[index].render(g, this.scrollX, this.scrollY);
	}

	public void paintLayers(Graphics g, int first, int last) {
		// Swaps reversed bounds and clamps last to the final layer.
		if (last < first) {
			int temp = first;
			first = last;
			last = temp;
		}

		if (first >= this.layerCount) {
			return;
		}
		if (last >= this.layerCount) {
			last = this.layerCount - 1;
		}
		for (int i = first; i <= last; i++) {
			this.layers[i].render(g, this.scrollX, this.scrollY);
		}
	}

	public void prepare() throws IOException {
		if (this.buffered) {
			this.dirty = true;
			// Rounds the view plus one tile up to a tile multiple. With viewWidth 176 and
			// tileWidth 16, (176+31)/16*16 = 192, leaving a spare column to draw new strips into.
			this.bufWidth = ((this.viewWidth + (this.tileWidth << 1) - 1)
					/ this.tileWidth * this.tileWidth);
			this.bufHeight = ((this.viewHeight + (this.tileHeight << 1) - 1)
					/ this.tileHeight * this.tileHeight);
			if (buffer == null) {
				buffer = MathUtil
						.createImage(this.bufWidth, this.bufHeight);
				graphics = buffer.getGraphics();
			}
		}
		// Layer images are loaded whether or not the map is buffered.
		for (int i = 0; i < this.layerCount; i++) {
			this.layers[i].loadImage();
		}
	}

	public void releaseBuffers() {
		graphics = null;
		buffer = null;
		for (int i = 0; i < this.layerCount; i++) {
			this.layers[i].releaseImage();
		}
	}

	public void advanceFrame() {
		for (int i = 0; i < this.layerCount; i++) {
			this.layers[i].animate();
		}
		this.frameCount += 1;
	}

	public void release() {
		for (int i = 0; i < this.layerCount; i++) {
			this.layers[i].dispose();
			this.layers[i] = null;
		}
		this.layers = null;
		this.focusLayer = null;
		graphics = null;
		buffer = null;
	}

	public void paintRange(Graphics g, int first, int last) {
		if (last < first) {
			int temp = first;
			first = last;
			last = temp;
		}
		// Does nothing unless the map is buffered.
		if ((first >= this.layerCount) || (!this.buffered)) {
			return;
		}
		if (last >= this.layerCount) {
			last = this.layerCount - 1;
		}
		drawView(g, first, last, this.scrollX, this.scrollY);
	}

	public void setScroll(int x, int y) {
		// A jump of more than one tile on either axis forces a full buffer redraw.
		if (Math.abs(x - this.scrollX) > this.tileWidth) {
			this.dirty = true;
		}
		if (Math.abs(y - this.scrollY) > this.tileHeight) {
			this.dirty = true;
		}
		this.scrollX = x;
		this.scrollY = y;
	}

}

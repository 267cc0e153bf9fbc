package com.ui.layer;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.app.display.Graphics;
import com.app.display.Image;
import com.app.display.MidpCanvas;

import org.briviro.core.MidletHarness;
import org.briviro.test.MidpRunner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Canvas, GameCanvas, TiledLayer and LayerManager on the device screen. */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayerTest {
	static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, BLACK = 0xff000000;
	@Rule
	public final MidletHarness.Started app = new MidletHarness.Started();

	static class Game extends GameCanvas {
		Game() {
			super(false);
		}
	}

	@Test
	public void gameCanvasFlushesAndLatchesKeys() {
		Game game = new Game();
		MidletHarness.show(game);
		MidletHarness.onMidlet(() -> {
			Graphics g = game.getGraphics();
			g.setColor(0x0000ff);
			g.fillRect(0, 0, 10, 10);
			game.flushGraphics();
		});
		assertEquals(BLUE, MidletHarness.screen().getPixel(5, 5));
		assertEquals(0, game.getKeyStates());
		app.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		app.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
		assertEquals(1 << MidpCanvas.DOWN | 1 << MidpCanvas.FIRE, game.getKeyStates());
		assertEquals(0, game.getKeyStates());
	}

	static class Scene extends MidpCanvas {
		final LayerManager manager = new LayerManager();
		volatile int paints;

		@Override
		protected void paint(Graphics g) {
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			manager.paint(g, 10, 10);
			g.setColor(0x00ff00);
			g.fillRect(100, 100, 2, 2);
			paints++;
		}

		@Override
		protected void keyPressed(int keyCode) {
			requestRepaint();
		}
	}

	/** Two 2x2 tiles side by side in the given colours. */
	static Image tiles(int first, int second) {
		return Image.createRGBImage(new int[] { first, first, second, second, first, first, second, second }, 4, 2, false);
	}

	@Test
	public void tiledLayerPaintsThroughViewport() {
		Scene scene = new Scene();
		TiledLayer layer = new TiledLayer(4, 1, tiles(RED, GREEN), 2, 2);
		int animated = layer.appendAnimatedTile(2);
		layer.setCell(0, 0, 2);
		layer.setCell(1, 0, animated);
		layer.fillCells(2, 0, 2, 1, 1);
		layer.setAnimatedTile(animated, 1);
		scene.manager.addLayer(layer);
		scene.manager.setViewport(2, 0, 4, 2);
		Bitmap s = MidletHarness.show(scene);
		// the window starts at the animated cell, now showing tile 1
		assertEquals(RED, s.getPixel(10, 10));
		assertEquals(RED, s.getPixel(13, 11));
		assertEquals(BLACK, s.getPixel(14, 10));
		assertEquals(BLACK, s.getPixel(9, 10));
		// the clip is restored after the layers
		assertEquals(GREEN, s.getPixel(100, 100));

		layer.setTileImage(tiles(BLUE, GREEN), 2, 2);
		int paints = scene.paints;
		app.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		MidletHarness.await(() -> scene.paints > paints);
		assertEquals(BLUE, MidletHarness.screen().getPixel(10, 10));
	}
}

package com.nokia.mid.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.app.display.Graphics;
import com.app.display.Image;
import com.app.display.MidpCanvas;

import org.briviro.core.MidletHarness;
import org.briviro.test.MidpRunner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Nokia's DirectGraphics on a canvas shown by Display. */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DirectUtilsTest {
	static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, BLACK = 0xff000000;
	@Rule
	public final MidletHarness.Started app = new MidletHarness.Started();

	static class Direct extends MidpCanvas {
		final int[] argb = new int[2], rgb = new int[2];
		final short[] argb4444 = new short[1];
		int colorAfter;

		@Override
		protected void paint(Graphics g) {
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0x123456);
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			Image pair = DirectUtils.createImage(2, 1, RED);
			Graphics pg = pair.getGraphics();
			pg.setColor(0x00ff00);
			pg.fillRect(1, 0, 1, 1);
			// Nokia's numbers: manipulation 8192 flips horizontally; formats 565, 4444, 888, 8888
			dg.drawImage(pair, 0, 0, Graphics.TOP | Graphics.LEFT, 8192);
			dg.fillTriangle(10, 0, 30, 0, 10, 20, BLUE);
			dg.drawTriangle(40, 0, 60, 0, 40, 20, GREEN);
			colorAfter = g.getColor();
			dg.fillPolygon(new int[] { 0, 70, 90, 90, 70 }, 1, new int[] { 0, 0, 0, 20, 20 }, 1, 4, RED);
			dg.drawPolygon(new int[] { 0, 100, 120, 120, 100 }, 1, new int[] { 0, 0, 0, 20, 20 }, 1, 4, BLUE);
			dg.drawPixels(new short[] { (short) 0xFFFF, (short) 0x07E0 }, false, 0, 2, 0, 30, 2, 1, 0, 565);
			dg.drawPixels(new short[] { (short) 0xF00F }, true, 0, 1, 2, 30, 1, 1, 0, 4444);
			dg.drawPixels(new int[] { 0x00ff0000, 0x0000ff00 }, true, 0, 2, 0, 40, 2, 1, 8192, 888);
			dg.getPixels(argb, 0, 2, 0, 40, 2, 1, 8888);
			dg.getPixels(rgb, 0, 2, 0, 40, 2, 1, 888);
			dg.getPixels(argb4444, 0, 1, 0, 30, 1, 1, 4444);
		}
	}

	@Test
	public void directGraphicsDrawsAndReadsPixels() {
		Direct canvas = new Direct();
		Bitmap s = MidletHarness.show(canvas);
		// flipped pair: green, red
		assertEquals(GREEN, s.getPixel(0, 0));
		assertEquals(RED, s.getPixel(1, 0));
		// filled blue triangle, green outline with an empty inside
		assertEquals(BLUE, s.getPixel(12, 5));
		assertEquals(GREEN, s.getPixel(40, 10));
		assertEquals(BLACK, s.getPixel(43, 5));
		// the polygons start at the given offsets
		assertEquals(RED, s.getPixel(80, 10));
		assertEquals(BLUE, s.getPixel(100, 10));
		assertEquals(BLACK, s.getPixel(110, 10));
		assertEquals(0x123456, canvas.colorAfter);
		// 565 white and green, 4444 over black
		assertEquals(0xfff8fcf8, s.getPixel(0, 30));
		assertEquals(0xff00fc00, s.getPixel(1, 30));
		assertEquals(0, s.getPixel(2, 30) & 0xffff00);
		assertEquals(0xe1, s.getPixel(2, 30) & 0xff, 2);
		// 888 is opaque, and the flip puts green first
		assertEquals(GREEN, s.getPixel(0, 40));
		assertEquals(RED, s.getPixel(1, 40));
		assertEquals(GREEN, canvas.argb[0]);
		assertEquals(RED, canvas.argb[1]);
		assertEquals(0x00ff00, canvas.rgb[0]);
		assertEquals(0xff0000, canvas.rgb[1]);
		assertEquals((short) 0xFFFF, canvas.argb4444[0]);
	}
}

/*
 * Tests the MIDP-style drawing layer on native Robolectric graphics. Each drawing test paints
 * through a canvas shown by Display after a black clear, then reads pixels from the returned
 * bitmap. The other tests use mutable images directly. Covered are primitives, anchors, clip and
 * translate arithmetic, the eight region transforms, image factories and font metrics.
 */
package com.app.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.briviro.core.MidletHarness;
import org.briviro.test.MidpRunner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Drawing and images, through a canvas shown by Display. */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
	/**
	 * Opaque ARGB values, as pixels read back from bitmaps.
	 */
	static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, WHITE = 0xffffffff, BLACK = 0xff000000;

	interface Painter {
		void paint(Graphics g);
	}

	static class PaintCanvas extends MidpCanvas {
		final Painter painter;

		PaintCanvas(Painter painter) {
			this.painter = painter;
		}

		@Override
		protected void paint(Graphics g) {
			// Clears to opaque black first, so any non-black pixel was drawn by the painter.
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			painter.paint(g);
		}
	}

	@Rule
	public final MidletHarness.Started app = new MidletHarness.Started();

	/** Paints through Display and returns what reached the screen. */
	static Bitmap show(Painter painter) {
		return MidletHarness.show(new PaintCanvas(painter));
	}

	/** A 2x1 image: red then green. */
	static Image pair() {
		// With processAlpha false the pixels come out opaque, as imageFactories shows.
		return Image.createRGBImage(new int[] { RED, GREEN }, 2, 1, false);
	}

	@Test
	public void drawingReachesScreen() {
		Bitmap s = show(g -> {
			g.setColor(0xff0000);
			// Covers x 10 to 29 and y 10 to 19, which the checks at (29, 19) and (30, 20) bound.
			g.fillRect(10, 10, 20, 10);
			g.setColor(0, 255, 0);
			// Both end points are drawn: (0, 40) and (50, 40) are green.
			g.drawLine(0, 40, 50, 40);
			g.setColor(0x0000ff);
			g.fillArc(60, 0, 20, 20, 0, 360);
			g.fillRect(90, 0, 20, 20, 4, 4);
			// (123, 3) lies inside the triangle, while (138, 18) lies past its slanted edge.
			g.fillTriangle(120, 0, 140, 0, 120, 20);
			// An outline spans width plus one pixel, so the right edge sits at x 160 while the
			// inside at (155, 5) stays black.
			g.drawRect(150, 0, 10, 10, 0, 0);
			// Later coordinates shift down by 100, so the checks below use y from 100.
			g.translate(0, 100);
			g.setClip(0, 0, 5, 5);
			g.setColor(0xffffff);
			g.fillRect(0, 0, 50, 50);
			g.setClip(0, 0, 240, 320);
			g.drawRegion(pair(), 0, 0, 2, 1, 5, 20, 0, Graphics.TOP | Graphics.LEFT);
			// Offset 0 and scan length 2 give a 2x1 block at x 30: red, then blue.
			g.drawRGB(new int[] { RED, BLUE }, 0, 2, 30, 0, 2, 1, false);
			g.drawImage(pair(), 40, 0, Graphics.TOP | Graphics.RIGHT);
			g.drawString("MIDP", 100, 0, Graphics.TOP | Graphics.LEFT);
		});
		assertEquals(RED, s.getPixel(10, 10));
		assertEquals(RED, s.getPixel(29, 19));
		assertEquals(BLACK, s.getPixel(30, 20));
		assertEquals(GREEN, s.getPixel(0, 40));
		assertEquals(GREEN, s.getPixel(50, 40));
		assertEquals(BLUE, s.getPixel(70, 10));
		assertEquals(BLUE, s.getPixel(100, 10));
		assertEquals(BLUE, s.getPixel(123, 3));
		assertEquals(BLACK, s.getPixel(138, 18));
		assertEquals(BLUE, s.getPixel(160, 5));
		assertEquals(BLACK, s.getPixel(155, 5));
		// clipped white square, translated by 100
		assertEquals(WHITE, s.getPixel(4, 104));
		assertEquals(BLACK, s.getPixel(5, 104));
		// ROT90 turns the red-green pair into a column, red on top
		assertEquals(RED, s.getPixel(20, 100));
		assertEquals(GREEN, s.getPixel(20, 101));
		assertEquals(RED, s.getPixel(30, 100));
		assertEquals(BLUE, s.getPixel(31, 100));
		// right anchor: the pair ends at x 40
		assertEquals(RED, s.getPixel(38, 100));
		assertEquals(GREEN, s.getPixel(39, 100));
		// Glyph shapes are not checked; more than 20 lit pixels in the 40x16 box after the string
		// shows text was drawn.
		int text = 0;
		for (int x = 100; x < 140; x++) {
			for (int y = 100; y < 116; y++) {
				text += s.getPixel(x, y) != BLACK ? 1 : 0;
			}
		}
		assertTrue(text > 20);
	}

	@Test
	public void regionTransformsMatchSubImages() {
		// pixel positions of red and green for each transform of the 2x1 pair, drawn at (0, 0)
		int[][] expected = { { 0, 0, 1, 0 }, { 0, 0, 1, 0 }, { 1, 0, 0, 0 }, { 1, 0, 0, 0 },
				{ 0, 0, 0, 1 }, { 0, 0, 0, 1 }, { 0, 1, 0, 0 }, { 0, 1, 0, 0 } };
		for (int t = 0; t < 8; t++) {
			final int transform = t;
			Bitmap s = show(g -> g.drawRegion(pair(), 0, 0, 2, 1, transform, 0, 0, 20));
			int[] e = expected[t];
			assertEquals("transform " + t, RED, s.getPixel(e[0], e[1]));
			assertEquals("transform " + t, GREEN, s.getPixel(e[2], e[3]));
			// createSubImage with the same transform must give the same layout as drawRegion.
			Image sub = Image.createSubImage(pair(), 0, 0, 2, 1, transform);
			assertEquals(RED, sub.getBitmap().getPixel(e[0], e[1]));
			assertEquals(GREEN, sub.getBitmap().getPixel(e[2], e[3]));
		}
	}

	@Test
	public void clipAndTranslateRules() {
		Image image = Image.createMutableImage(20, 20);
		Graphics g = image.getGraphics();
		g.translate(5, 5);
		g.clipRect(0, 0, 10, 10);
		// After translate 5, the first clip is x 0 to 10 in user space. Intersecting it with x
		// from 5 leaves x 5 to 10 and y 0 to 10, so width 5 and height 10.
		g.clipRect(5, -5, 100, 100);
		assertEquals(5, g.getClipX());
		assertEquals(0, g.getClipY());
		assertEquals(5, g.getClipWidth());
		assertEquals(10, g.getClipHeight());
		// an unbounded window, as LayerManager's default viewport, keeps the clip
		g.clipRect(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
		assertEquals(5, g.getClipWidth());
		g.setColor(0);
		// Only the clip, device x 10 to 14 and y 5 to 14, is filled; row 5 shows white at 9 and 15
		// on either side.
		g.fillRect(-5, -5, 20, 20);
		int[] row = new int[20];
		image.getRGB(row, 0, 20, 0, 5, 20, 1);
		assertEquals(WHITE, row[9]);
		assertEquals(BLACK, row[10]);
		assertEquals(BLACK, row[14]);
		assertEquals(WHITE, row[15]);
		// getGraphics hands the Graphics back reset
		g = image.getGraphics();
		assertEquals(0, g.getTranslateX());
		assertEquals(20, g.getClipWidth());
		assertNotNull(g.getFont());
	}

	@Test
	public void imageFactories() throws IOException {
		Bitmap source = Bitmap.createBitmap(new int[] { RED, 0x8000ff00, BLUE, WHITE }, 2, 2, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		source.compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] bytes = png.toByteArray();
		// Bytes, a stream and a copy must all keep the half-transparent green pixel.
		Image fromBytes = Image.createImageFromBytes(bytes, 0, bytes.length);
		Image fromStream = Image.createImageFromStream(new ByteArrayInputStream(bytes));
		int[] rgb = new int[4];
		for (Image image : new Image[] { fromBytes, fromStream, Image.createCopy(fromStream) }) {
			assertEquals(2, image.getWidth());
			image.getRGB(rgb, 0, 2, 0, 0, 2, 2);
			assertEquals(RED, rgb[0]);
			assertEquals(0x8000ff00, rgb[1]);
			assertEquals(WHITE, rgb[3]);
		}
		Image opaque = Image.createRGBImage(new int[] { 0x12345678 }, 1, 1, false);
		opaque.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		// processAlpha false forces the alpha byte to ff and keeps the color bits.
		assertEquals(0xff345678, rgb[0]);
		Image mutable = Image.createMutableImage(3, 3);
		// A new mutable image starts white and draws in black by default.
		mutable.getGraphics().fillRect(1, 1, 1, 1);
		mutable.getRGB(rgb, 0, 3, 0, 1, 3, 1);
		assertEquals(WHITE, rgb[0]);
		assertEquals(BLACK, rgb[1]);
		assertTrue(Image.createImageFromResource("/chest.png").getWidth() > 0);
		try {
			Image.createImageFromResource("/missing.png");
			fail();
		} catch (IOException expected) {
		}
		try {
			// Only mutable images hand out a Graphics; a decoded one throws.
			fromBytes.getGraphics();
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void fontMetricsAndTextAnchors() {
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		assertTrue(font.stringWidth("MM") > font.stringWidth("M"));
		assertTrue(font.getHeight() < Font.getFont(0, 0, Font.SIZE_LARGE).getHeight());
		assertTrue(font.getBaselinePosition() < font.getHeight());
		int width = font.stringWidth("WW");
		Bitmap s = show(g -> {
			g.setFont(font);
			g.setColor(0xffffff);
			g.drawString("WW", 100, 100, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawStringRegion("xWWx", 1, 2, 100, 100, Graphics.TOP | Graphics.HCENTER);
		});
		// Bounds as min x, min y, max x and max y; pixels above y 100 go to box, the rest to
		// lower.
		int[] box = { 240, 320, 0, 0 };
		int[] lower = { 240, 320, 0, 0 };
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 320; y++) {
				if (s.getPixel(x, y) != BLACK) {
					int[] b = y < 100 ? box : lower;
					b[0] = Math.min(b[0], x);
					b[1] = Math.min(b[1], y);
					b[2] = Math.max(b[2], x);
					b[3] = Math.max(b[3], y);
				}
			}
		}
		// BOTTOM|RIGHT at (100, 100) puts the text up and left of the point, within one string
		// width and one font height.
		assertTrue(box[2] < 100 && box[0] >= 100 - width && box[3] < 100 && box[1] >= 100 - font.getHeight());
		// Characters 1 and 2 of xWWx are WW, centered on x 100 below the point, with one pixel of
		// slack each way.
		assertTrue(lower[0] >= 100 - width / 2 - 1 && lower[2] <= 100 + width / 2 + 1 && lower[3] < 100 + font.getHeight());
	}
}

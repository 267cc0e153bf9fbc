/*
 * Unit checks, run under the MIDP runner with no Activity, for the stage trigger scripts, the
 * sprite draw lists, frames, movement and record loading, terrain collision and tile-map drawing.
 * Each test builds its Stage, Sprite or TileMap by hand and sets fields directly. newMap makes a
 * bare TileMap through reflection. RecordingGraphics replaces the screen: it logs each drawn image
 * with the clip in force, so drawing tests can count draws and compare clip rectangles.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.display.Graphics;
import com.app.display.Image;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Constructor;
import java.util.Vector;

import org.briviro.test.MidpRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules the map jobs rest on: stage scripts, sprite records, collision and map drawing. */
@RunWith(MidpRunner.class)
public class StageRulesTest {

	/** Keeps the clip and the images drawn, in order. */
	static class RecordingGraphics extends Graphics {
		/**
		 * Starts as {0, 0, 0, 0}, so a test must call setClip before any clipRect, or every
		 * intersection has zero size.
		 */
		int[] clip = new int[4];
		/**
		 * Each element is {image, clip array}.
		 */
		Vector drawn = new Vector();

		@Override
		public void setClip(int x, int y, int w, int h) {
			clip = new int[] {x, y, w, h};
		}

		@Override
		public void clipRect(int x, int y, int w, int h) {
			int x1 = Math.max(x, clip[0]), y1 = Math.max(y, clip[1]);
			int x2 = Math.min(x + w, clip[0] + clip[2]), y2 = Math.min(y + h, clip[1] + clip[3]);
			// Intersection with widths clamped at zero: clip {0, 0, 240, 320} with clipRect(0,
			// 107, 16, 1) gives {0, 107, 16, 1}. A new array is made each time, so clips already
			// logged keep their values.
			clip = new int[] {x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1)};
		}

		@Override
		public void drawImage(Image img, int x, int y, int anchor) {
			// Stores the current clip array itself, which stays fixed because setClip and clipRect
			// replace the array and never change it in place.
			drawn.addElement(new Object[] {img, clip});
		}
	}

	/** A map of 16-pixel tiles seen through a 240x320 view, with one layer of each given type. */
	static TileMap newMap(int columns, int rows, int... types) throws Exception {
		// The constructor takes the view size, here 240 by 320.
		Constructor<TileMap> c = TileMap.class.getDeclaredConstructor(int.class, int.class);
		c.setAccessible(true);
		TileMap map = c.newInstance(240, 320);
		map.columns = columns;
		map.rows = rows;
		map.tileWidth = 16;
		map.tileHeight = 16;
		map.layerCount = types.length;
		map.layers = new MapLayer[types.length];
		for (int i = 0; i < types.length; i++) {
			map.layers[i] = new MapLayer(map);
			map.layers[i].type = (byte) types[i];
			// Each layer gets six zeroed shorts and an Image with no backing data, which is enough
			// for the render calls in these tests.
			map.layers[i].data = new short[6];
			map.layers[i].image = new Image(null);
		}
		return map;
	}

	@Test
	public void triggerRunsBlockWhenAndConditionHolds() {
		Stage stage = new Stage();
		GameMain.progressFlags = new int[4];
		// (3 < 5 AND flags[0] == 0): flags[1] = 7; flags[2] = flags[1] * 6.
		short[] code = {1, 2, 0, 0, 3, 2, 0, 5, 0, 2, 0, 0, 0, 0,
				2, 10, 1, 2, 1, 0, 7, 16, 3, 2, 2, 2, 1, 0, 2, 0, 6};
		// (flags[0] != 0 OR 1 > 2): flags[3] = 9, which must not run.
		short[] never = {2, 2, 0, 2, 0, 1, 0, 0, 0, 0, 1, 3, 0, 2,
				1, 10, 1, 2, 3, 0, 9};
		// Both triggers are put in zone 3, the zone that runs, so the second one's zero result
		// comes from its condition and not from its zone.
		stage.triggerZones = new byte[][] {{3}, {3}};
		stage.triggerCodes = new short[][] {code, never};
		stage.runTriggers(3);
		assertEquals(7, GameMain.progressFlags[1]);
		assertEquals(42, GameMain.progressFlags[2]);
		assertEquals(0, GameMain.progressFlags[3]);
	}

	@Test
	public void addSpriteBeyondSpareSlotsKeepsDrawListsInStep() {
		Stage stage = new Stage();
		Sprite src = new Sprite(stage);
		src.sprite = new SpriteSheet();
		src.sprite.sequences = new short[][] {{0}};
		src.enabled = true;
		stage.spriteCount = 1;
		// Each array starts with two slots. The 14 added sprites plus src make 15, so both draw
		// lists must grow well past that size.
		stage.sprites = new Sprite[] {src, null};
		stage.activeSprites = new Sprite[2];
		stage.sortedSprites = new Sprite[2];
		for (int i = 0; i < 14; i++) {
			stage.addSprite(src, 0, i, i);
		}
		stage.collectSprites();
		assertEquals(15, stage.activeCount);
		assertEquals(15, stage.sortedCount);
	}

	@Test
	public void retreatFrameStepsBackAndEnds() {
		Sprite sprite = new Sprite(new Stage());
		sprite.sprite = new SpriteSheet();
		// two frames of one tick each: tiles 3 and 4
		sprite.sprite.sequences = new short[][] {{1 << 10 | 3, 1 << 10 | 4}};
		// Starts on the last frame. A retreat from frame 0 marks the sprite finished and does not
		// wrap around.
		sprite.frameIndex = 1;
		sprite.retreatFrame();
		assertEquals(0, sprite.frameIndex);
		assertEquals(3, sprite.tileFrame);
		assertFalse(sprite.finished);
		sprite.retreatFrame();
		assertTrue(sprite.finished);
	}

	@Test
	public void moveToTargetStopsAtTheTarget() {
		Sprite sprite = new Sprite(new Stage());
		sprite.hitbox = new short[] {-8, -8, 8, 8};
		// as the script's move command sets it: 4 pixels a tick towards x 10
		sprite.setFlag(10, true);
		sprite.targetX = 10;
		sprite.velX = 4;
		// posX starts at 0. At 4 a tick, three ticks would reach 12 if nothing stopped the move,
		// so an end at 10 shows the step is cut at the target. The fourth tick checks that the
		// sprite then stays there.
		for (int i = 0; i < 4; i++) {
			sprite.update();
		}
		assertEquals(10, sprite.posX);
		assertEquals(0, sprite.velX);
		assertFalse(sprite.getFlag(10));
	}

	@Test
	public void spriteLoadedByIdFromTheSharedPack() throws Exception {
		// entry 2 of /a, after two entries skipped
		SpriteSheet npc = SpriteSheet.load(2, 0);
		assertEquals("/npc.png", npc.imageName);
		// The sequence count must match entry 2 of the same pack read through loadAll.
		assertEquals(SpriteSheet.loadAll(new long[] {4, 0})[2].sequences.length, npc.sequences.length);
	}

	@Test
	public void shortSpriteRecordLeavesParamsEmpty() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The record ends right after the eight shorts of 4, and load is expected to finish with
		// an empty params array rather than fail at the end of the stream.
		out.writeShort(26);
		out.write(new byte[] {5, 0, 1});
		out.writeInt(12);
		out.writeByte(0);
		out.writeShort(64);
		out.writeShort(80);
		for (int i = 0; i < 8; i++) {
			out.writeShort(4);
		}
		Sprite sprite = new Sprite(new Stage());
		sprite.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(0, sprite.params.length);
		assertEquals(80, sprite.posY);
		assertEquals(8, sprite.hitbox[2]);
	}

	@Test
	public void wallTileStopsSpriteAtItsEdge() throws Exception {
		Stage stage = new Stage();
		stage.tileMap = newMap(4, 1, 3);
		stage.tileMap.focusLayer = stage.tileMap.layers[0];
		stage.tileMap.focusLayer.tileIndices = new byte[] {-1, -1, 0, -1};
		Sprite hero = new Sprite(stage);
		// With 16-pixel tiles, column 2 starts at x 32. From posX 30 the hitbox's right offset of
		// 7 reaches x 37, which is already inside the wall.
		hero.hitbox = new short[] {-8, -4, 7, 4};
		hero.posX = 30;
		hero.posY = 8;
		hero.velX = 4;
		hero.resolveTerrainCollision();
		// Right edge one pixel short of column 2.
		assertEquals(24, hero.posX);
	}

	@Test
	public void lastLayerIsNotDrawnAgainOverSprites() throws Exception {
		Stage stage = new Stage();
		stage.tileMap = newMap(1, 1, 0, 0);
		// No sprites exist, so the only draws are the layers. Two draws in all, the second of
		// layer 1's image, show that the last layer is drawn only once.
		stage.layerBreaks = new byte[] {0, 1};
		stage.sortedSprites = new Sprite[0];
		RecordingGraphics g = new RecordingGraphics();
		stage.drawBackground(g);
		assertEquals(2, g.drawn.size());
		assertEquals(stage.tileMap.layers[1].image, ((Object[]) g.drawn.elementAt(1))[0]);
	}

	@Test
	public void blinkingAndStaticRepeatingLayers() throws Exception {
		TileMap map = newMap(1, 1, 0, 1);
		MapLayer blinking = map.layers[0];
		blinking.image.width = 16;
		blinking.image.height = 16;
		// hidden 1 frame, then shown 3
		blinking.blinkOn = 3;
		blinking.blinkOff = 1;
		RecordingGraphics g = new RecordingGraphics();
		// Over frames 0 to 3, one hidden frame and three shown frames give three draws.
		for (map.frameCount = 0; map.frameCount < 4; map.frameCount++) {
			blinking.render(g, 0, 0);
		}
		assertEquals(3, g.drawn.size());
		// repeated across at 0% scroll: four still 64-pixel copies over the 240-pixel view
		MapLayer still = map.layers[1];
		still.image.width = 64;
		still.image.height = 64;
		still.data = new short[] {1, 0};
		g = new RecordingGraphics();
		still.render(g, 100, 0);
		// 240 / 64 = 3.75, so four copies are the fewest that span the view.
		assertEquals(4, g.drawn.size());
	}

	@Test
	public void waveImageDrawsEachRowThroughItsOwnClip() {
		RecordingGraphics g = new RecordingGraphics();
		// Without a screen-sized clip, each row's clipRect would collapse to zero size.
		g.setClip(0, 0, 240, 320);
		// 8 rows of a 16-pixel-wide image at y 100
		Stage.drawWaveImage(g, new Image(null), false, 1.0, 0, 0, 16, 8, 0, 100, 20);
		assertEquals(8, g.drawn.size());
		// The last row, index 7, is clipped to a 16-by-1 strip at y 100 + 7.
		assertArrayEquals(new int[] {0, 107, 16, 1}, (int[]) ((Object[]) g.drawn.elementAt(7))[1]);
	}

	@Test
	public void wrappedBufferPiecesAreClippedOnScreen() throws Exception {
		// 30 columns of 16 pixels make 480 pixels, wider than the buffer, so the buffer has to
		// wrap.
		TileMap map = newMap(30, 30, 3);
		map.buffered = true;
		map.prepare();
		map.setScroll(20, 0);
		RecordingGraphics g = new RecordingGraphics();
		map.paintRange(g, 0, 0);
		// The 256-pixel buffer wraps at x = 236 of the view: two pieces side by side.
		assertEquals(2, g.drawn.size());
		int[] right = (int[]) ((Object[]) g.drawn.elementAt(1))[1];
		// 236 is the 256-pixel buffer less the scroll of 20, and the right piece's width of 4 is
		// what remains of the 240-pixel view.
		assertEquals(236, right[0]);
		assertEquals(4, right[2]);
	}
}

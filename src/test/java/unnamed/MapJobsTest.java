package unnamed;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import org.junit.Test;

public class MapJobsTest extends GameHarness {
	static int shot = 0;
	static void log(String s) {
		try {
		Stage st = GameMain.battle;
		System.out.println("EXP " + s + " fc=" + GameMain.getFrameCount() + " level=" + GameMain.level
				+ (st != null && st.heroSprite != null ? " hero=" + st.heroSprite.posX + "," + st.heroSprite.posY + " cam=" + st.camX + "," + st.camY
				+ (st.sceneSprites[1] != null ? " f=" + st.sceneSprites[1].posX + "," + st.sceneSprites[1].posY : "") : "")
				+ " gold=" + (GameMain.ownTeam != null ? GameMain.ownTeam.gold : -1) + " task=" + GameMain.currentTask
				+ (GameMain.ownTeam != null ? " items=" + java.util.Arrays.toString(GameMain.ownTeam.itemIds) + java.util.Arrays.toString(GameMain.ownTeam.itemCounts) + " tools=" + java.util.Arrays.toString(GameMain.ownTeam.toolIds) + java.util.Arrays.toString(GameMain.ownTeam.toolCounts) : "")
				+ " px300=" + Integer.toHexString(pixel(120, 300)));
		FileOutputStream out = new FileOutputStream("/tmp/gmap/" + (shot++) + "-" + s + ".png");
		screen().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	private static boolean prompt() {
		return pixel(120, 20) == 0 && count(20, 130, 200, 60, 0xFFFFFF) > 0;
	}

	private void enterMap() {
		start();
		await(MapJobsTest::prompt);
		key(KEYCODE_DPAD_CENTER);
		await(() -> pixel(120, 285) == 0xE6194B);
		key(KEYCODE_DPAD_CENTER);
		await(MapJobsTest::prompt);
		key(KEYCODE_DPAD_CENTER);
		await(() -> count(190, 295, 50, 25, 0xFF0000) > 0);
		key(KEYCODE_SOFT_RIGHT);
		await(() -> pixel(120, 285) == 0xE6194B);
		key(KEYCODE_DPAD_CENTER);
		await(() -> GameMain.level == 1 && pixel(120, 150) == 0x3060FF);
	}

	private void walk(int keyCode, BooleanSupplier until) {
		press(keyCode);
		await(until);
		release(keyCode);
		waitFrames(2);
	}

	@Test
	public void walkWithKeysAndTap() {
		enterMap();
		Sprite hero = GameMain.battle.heroSprite;
		log("map");
		walk(KEYCODE_DPAD_RIGHT, () -> hero.posX >= 392);
		waitFrames(5);
		log("wall");
		touch(80, 120);
		log("touched");
		waitFrames(20);
		log("tapped");
		walk(KEYCODE_DPAD_UP, () -> hero.posY <= 150);
		log("up");
	}

	@Test
	public void events() {
		enterMap();
		Sprite hero = GameMain.battle.heroSprite;
		walk(KEYCODE_DPAD_UP, () -> hero.posY <= 166);
		log("npc");
		key(KEYCODE_DPAD_CENTER);
		waitFrames(3);
		log("dlg1");
		for (int i = 0; i < 3; i++) { key(KEYCODE_DPAD_CENTER); waitFrames(5); log("dlg" + (i + 2)); }
		key(KEYCODE_7);
		waitFrames(3);
		log("task");
		key(KEYCODE_DPAD_CENTER);
		waitFrames(5);
		log("taskclosed");
		walk(KEYCODE_DPAD_DOWN, () -> hero.posY >= 240);
		walk(KEYCODE_DPAD_RIGHT, () -> hero.posX >= 328);
		log("chest");
		key(KEYCODE_DPAD_CENTER);
		waitFrames(3);
		log("opening");
		waitFrames(16);
		log("opened");
		key(KEYCODE_SOFT_RIGHT);
		waitFrames(3);
		log("charmenu");
		key(KEYCODE_DPAD_DOWN);
		key(KEYCODE_DPAD_CENTER);
		waitFrames(3);
		log("equip");
		key(KEYCODE_DPAD_CENTER);
		waitFrames(3);
		log("action");
		key(KEYCODE_DPAD_DOWN);
		key(KEYCODE_DPAD_CENTER);
		waitFrames(3);
		log("sell");
		key(KEYCODE_DPAD_CENTER);
		waitFrames(3);
		log("sold");
		waitFrames(20);
		key(KEYCODE_SOFT_RIGHT);
		waitFrames(3);
		key(KEYCODE_SOFT_RIGHT);
		waitFrames(3);
		log("back");
		walk(KEYCODE_DPAD_LEFT, () -> hero.posX <= 168);
		log("shopkeeper");
		key(KEYCODE_DPAD_CENTER);
		waitFrames(3);
		log("shop");
		key(KEYCODE_DPAD_CENTER);
		waitFrames(3);
		log("count");
		key(KEYCODE_DPAD_CENTER);
		waitFrames(3);
		log("bought");
		waitFrames(20);
		key(KEYCODE_SOFT_RIGHT);
		waitFrames(3);
		log("left");
	}
}

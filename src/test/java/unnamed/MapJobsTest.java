package unnamed;

import static android.view.KeyEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * Map 1 of the shipped data, from the Activity: walking, and the NPC, chest, task and shop; the
 * locked chest, whose paid unlock is refused; refining with materials from two chests, and the
 * catalogue.
 */
public class MapJobsTest extends GameHarness {
	/**
	 * Colours the shipped images are expected to show at the probed points; new art changes them.
	 */
	private static final int FLOOR = 0x2E5E2E, WALL = 0x6E5A46, HERO = 0x3060FF, FOLLOWER = 0x20C0C0;
	private static final int PANEL = 0xD3A56F, MENU = 0xBDB9A4, TUZHI = 0x60C0F0;

	private Stage stage;
	private Sprite hero;

	@Override
	protected void enterMap() {
		super.enterMap();
		stage = GameMain.battle;
		hero = stage.heroSprite;
	}

	/** Holds a direction key until the hero has got where the condition says. */
	private void walk(int keyCode, BooleanSupplier until) {
		press(keyCode);
		await(until);
		release(keyCode);
		// Two frames after release let the last step and the camera settle before positions are
		// read.
		waitFrames(2);
	}

	/** The screen colour at (dx, dy) from a sprite's position (its box stands on that point). */
	private int at(Sprite s, int dx, int dy) {
		// Map to screen is minus the camera: a hero at (240, 240) with the camera at (120, 80)
		// stands on screen (120, 160), plus the offset.
		return pixel(s.posX - stage.camX + dx, s.posY - stage.camY + dy);
	}

	/**
	 * The camera is the hero minus half the 240x320 view, clamped to 0..240 across and 0..160
	 * down, which fits a 480x480-pixel map. For example, hero x 392 gives camX min(max(272, 0),
	 * 240) = 240.
	 */
	private void assertCameraOnHero() {
		// the game thread targets the camera and then clamps it within a frame: read it settled
		await(() -> stage.camX == Math.min(Math.max(hero.posX - 120, 0), 240)
				&& stage.camY == Math.min(Math.max(hero.posY - 160, 0), 160) && at(hero, 0, -20) == HERO);
	}

	@Test
	public void walkWithKeysAndByTapping() {
		enterMap();
		Sprite follower = stage.sceneSprites[1];
		// right into the 2x2 block at x 400: the hero stops at its edge however long the key is held
		press(KEYCODE_DPAD_RIGHT);
		// Holding for five frames past 392 shows that the block stops the hero, not the release.
		await(() -> hero.posX >= 392);
		waitFrames(5);
		release(KEYCODE_DPAD_RIGHT);
		waitFrames(2);
		assertEquals(392, hero.posX);
		assertCameraOnHero();
		// With camX 240 the block at x 400 is drawn from screen x 160, so (170, 160) lies on it.
		assertEquals(WALL, pixel(170, 160));
		// a tap on cell (27, 15) behind the block: the hero walks round it along the path found
		touch(200, 168);
		await(() -> hero.posX / 16 == 27 && hero.posY / 16 == 15);
		// Three more frames check that the hero stays on the cell once the path ends.
		waitFrames(3);
		assertEquals(27, hero.posX / 16);
		assertEquals(15, hero.posY / 16);
		assertCameraOnHero();
		// up to the top: the camera stops at the map's edge, the follower walks behind
		walk(KEYCODE_DPAD_UP, () -> hero.posY <= 136);
		// camY reaches 0 once hero y is 160 or less; y 136 is past that.
		await(() -> stage.camY == 0);
		assertCameraOnHero();
		assertEquals(WALL, pixel(120, 5));
		// After a straight walk up, the follower is in the same column below the hero.
		assertEquals(hero.posX, follower.posX);
		assertTrue(follower.posY > hero.posY);
		await(() -> at(follower, 0, -4) == FOLLOWER);
	}

	@Test
	public void npcChestTaskAndShop() {
		enterMap();
		Inventory team = GameMain.ownTeam;
		assertEquals("当前没有任务", GameMain.currentTask);
		// the villager: fire opens the dialogue, then the task; each fire turns a page
		walk(KEYCODE_DPAD_UP, () -> hero.posY <= 166);
		key(KEYCODE_DPAD_CENTER);
		await(() -> pixel(120, 300) == PANEL);
		// One fire for each remaining page. A different page count leaves the panel up and the
		// wait below fails.
		for (int i = 0; i < 3; i++) {
			key(KEYCODE_DPAD_CENTER);
			waitFrames(4);
		}
		await(() -> pixel(120, 300) == FLOOR);
		assertEquals("击败南边的妖怪", GameMain.currentTask);
		// key 7 shows the task again
		key(KEYCODE_7);
		await(() -> pixel(120, 300) == PANEL);
		key(KEYCODE_DPAD_CENTER);
		await(() -> pixel(120, 300) == FLOOR);
		// the chest, reached from above so that it stands in front of the hero
		Sprite chest = stage.sprites[4];
		walk(KEYCODE_DPAD_RIGHT, () -> hero.posX >= 336);
		walk(KEYCODE_DPAD_DOWN, () -> hero.posY >= 224);
		await(() -> at(chest, 0, -4) == 0xE08020);
		key(KEYCODE_DPAD_CENTER);
		await(() -> at(chest, 0, -4) == 0x909090 && held(team.itemIds, team.itemCounts, 1) == 1
				&& (GameMain.flagBytes[1] & 1) == 1);
		// Sixteen frames let the pick-up message pass before the menu keys.
		waitFrames(16);
		// sold: sword 18 from the character menu (equipment, first weapon, "sell")
		keys(KEYCODE_SOFT_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN,
				KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
		// The sale leaves gold at 55; the sword bought below costs 20, so 55 - 20 = 35.
		await(() -> team.gold == 55 && held(team.toolIds, team.toolCounts, 18) == 0);
		waitFrames(20);
		keys(KEYCODE_SOFT_RIGHT, KEYCODE_SOFT_RIGHT);
		await(() -> pixel(120, 300) == FLOOR);
		// bought: the weapon merchant's first sword (20), one of it
		walk(KEYCODE_DPAD_LEFT, () -> hero.posX <= 168);
		key(KEYCODE_DPAD_CENTER);
		await(() -> pixel(120, 300) == MENU);
		key(KEYCODE_DPAD_CENTER);
		waitFrames(3);
		key(KEYCODE_DPAD_CENTER);
		await(() -> team.gold == 35 && held(team.toolIds, team.toolCounts, 0) == 1);
		// out of the shop once "购买成功" has gone
		waitFrames(22);
		key(KEYCODE_SOFT_RIGHT);
		await(() -> pixel(120, 300) == FLOOR);
		// the locked chest above the shop: two lines tell what it holds, then the unlock is offered
		// and, unpaid, refused ("购买失败" waits for fire); the chest stays shut
		walk(KEYCODE_DPAD_UP, () -> hero.posY <= 152);
		key(KEYCODE_DPAD_CENTER);
		await(() -> pixel(20, 140) != FLOOR);
		waitFrames(40);
		key(KEYCODE_DPAD_CENTER);
		await(() -> pixel(20, 140) == FLOOR);
		// The locked chest, sprites[7], still shows sequence 0, and the refused unlock has changed
		// neither the items nor the flag byte.
		assertEquals(0, stage.sprites[7].animIndex);
		assertFalse(GameMain.rewardThreeGranted);
		assertEquals(10, held(team.itemIds, team.itemCounts, 0));
		assertEquals(1, GameMain.flagBytes[1]);
	}

	@Test
	public void refineSwordWithMaterialsFromChests() {
		enterMap();
		Inventory team = GameMain.ownTeam;
		// the two chests left of the start: 魔魂63, then 仙石29
		walk(KEYCODE_DPAD_LEFT, () -> hero.posX <= 104);
		key(KEYCODE_DPAD_CENTER);
		await(() -> held(team.itemIds, team.itemCounts, 63) == 1);
		waitFrames(16);
		walk(KEYCODE_DPAD_LEFT, () -> hero.posX <= 56);
		key(KEYCODE_DPAD_CENTER);
		await(() -> held(team.itemIds, team.itemCounts, 29) == 1);
		waitFrames(16);
		// the refine spot above: each row's list starts with "无"; sword 18 (after 布衣), 63, 29, refine,
		// then three lines tell what is used
		walk(KEYCODE_DPAD_UP, () -> hero.posY <= 166);
		key(KEYCODE_DPAD_CENTER);
		await(() -> pixel(120, 300) != FLOOR);
		// These keys follow each list's order exactly. One entry more or fewer in any list shifts
		// every later choice.
		keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN);
		keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN);
		keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN);
		keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
		// recipe {18, 63, 29, 19}: sword 18 becomes sword 19, the materials are used up
		await(() -> held(team.toolIds, team.toolCounts, 19) == 1);
		assertEquals(0, held(team.toolIds, team.toolCounts, 18));
		// A sum of zero means each material was taken and none is left.
		assertEquals(0, held(team.itemIds, team.itemCounts, 63) + held(team.itemIds, team.itemCounts, 29));
		// "炼化成功|获得剑19", then back to the map
		waitFrames(5);
		keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_SOFT_RIGHT);
		await(() -> pixel(120, 300) == FLOOR);
	}

	@Test
	public void catalogueTabsAndADetailPage() {
		enterMap();
		Inventory team = GameMain.ownTeam;
		// gold as from a won battle and a sale: enough for one unlock
		team.gold = 100;
		// the catalogue spot above the villager: fire offers the four tabs; each lists its entries,
		// which page down
		walk(KEYCODE_DPAD_UP, () -> hero.posY <= 86);
		for (int tab = 0; tab < 4; tab++) {
			key(KEYCODE_DPAD_CENTER);
			await(() -> pixel(120, 300) == FLOOR && pixel(120, 150) != FLOOR);
			// Tab n is reached by n downs from the first.
			for (int i = 0; i < tab; i++) {
				keys(KEYCODE_DPAD_DOWN);
			}
			keys(KEYCODE_DPAD_CENTER);
			await(() -> pixel(120, 300) != FLOOR);
			keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
			// The last tab stays open so that entry 128 can be chosen next.
			if (tab < 3) {
				key(KEYCODE_SOFT_RIGHT);
				await(() -> pixel(120, 150) == FLOOR);
			}
		}
		// entry 128 of the last tab: its unlock for 100 (left soft key), then its page with the picture
		keys(KEYCODE_DPAD_CENTER, KEYCODE_SOFT_LEFT);
		// The unlock costs exactly 100, leaving 0 gold, and adds one id.
		await(() -> team.gold == 0 && team.unlockedIds.length == 1 && team.unlockedIds[0] == 128);
		keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
		await(() -> pixel(120, 170) == TUZHI);
		keys(KEYCODE_SOFT_RIGHT, KEYCODE_SOFT_RIGHT);
		await(() -> pixel(120, 150) == FLOOR);
		assertTrue(game.isAlive());
		assertEquals(Collections.emptyList(), missingImages());
	}
}

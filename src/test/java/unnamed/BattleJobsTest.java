package unnamed;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_SOFT_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

/**
 * Battles with the patrolling enemy of map 1, from the Activity with the shipped data: a win, the
 * battle shop and an escape; the paid quick win refused, then a defeat. Hero 0 fights alone with
 * 100 HP and hits for 12, or 18 with skill 0; the monster has 30 HP and hits for 12, or 10 on a
 * defending hero.
 */
public class BattleJobsTest extends GameHarness {
	/**
	 * The d-pad centre key is the game's fire.
	 */
	private static final int FIRE = KEYCODE_DPAD_CENTER;

	private static Hero hero() {
		return (Hero) GameMain.ownTeam.units[0];
	}

	private static int items(int id) {
		return held(GameMain.ownTeam.itemIds, GameMain.ownTeam.itemCounts, id);
	}

	/** Walks down into the patrolling enemy; the battle scene shows. */
	private void meetEnemy() {
		press(KEYCODE_DPAD_DOWN);
		await(() -> BattleScene.instance != null);
		release(KEYCODE_DPAD_DOWN);
		// The scene is drawn, not only created, before any command is given.
		await(() -> pixel(120, 100) == 0x2A3A4A);
	}

	/** On the hero's turn: picks him with fire, then gives the command menu the keys. */
	private void command(int... codes) {
		// Fire before this point would not open the command menu.
		await(() -> BattleScene.instance != null && hero().summoning && !BattleScene.instance.drawCommandName);
		keys(FIRE);
		await(() -> BattleScene.instance.drawCommandName);
		keys(codes);
	}

	/** Waits for the hero's next turn, or for the battle's end. */
	private void nextTurn() {
		// The null check comes first, so drawCommandName is never read after the battle has ended.
		await(() -> BattleScene.instance == null || hero().summoning && !BattleScene.instance.drawCommandName);
	}

	@Test
	public void winThenShopItemAndEscape() {
		enterMap();
		meetEnemy();
		// defend: the monster's hit drops to 10
		command(KEYCODE_DPAD_RIGHT, FIRE);
		nextTurn();
		// 100 HP less the defended hit of 10.
		await(() -> hero().curHp == 90);
		// skill 0 (10 energy) on the monster: 18 of its 30 HP; defend lasted one turn, the hit is 12 again
		command(KEYCODE_DPAD_LEFT, FIRE, FIRE, FIRE);
		nextTurn();
		// 90 less 12 is 78; 40 energy left after the skill's 10 means 50 before it.
		await(() -> hero().curHp == 78 && hero().currentEnergy == 40);
		// the attack's 12 end it: 50 gold, item 0 dropped, 12 exp = level 2 (6 exp) and 6 left
		command(FIRE, FIRE);
		await(() -> BattleScene.instance == null);
		assertEquals(50, GameMain.ownTeam.gold);
		assertEquals(11, items(0));
		assertEquals(2, hero().level);
		assertEquals(6, hero().expReward);
		assertEquals(1, GameMain.level);
		await(() -> pixel(120, 100) == 0x2E5E2E);

		// the enemy comes back 200 frames later, where the hero stands
		int back = GameMain.getFrameCount() + 200;
		await(() -> GameMain.getFrameCount() > back - 100);
		await(() -> GameMain.getFrameCount() > back);
		meetEnemy();
		int hp = hero().maxHp;
		// The 78 HP of the first battle is not carried into this one.
		assertEquals(hp, hero().curHp);
		// the battle shop: one 大伤药 (id 7) for 20 gold, then defend in the same turn
		command(KEYCODE_DPAD_UP, FIRE, FIRE, FIRE);
		waitFrames(25);
		// 50 gold less 20 is 30; the bought one adds to item 7.
		await(() -> GameMain.ownTeam.gold == 30 && items(7) == 6);
		// Soft right leaves the shop; the turn is still the hero's, so right and fire defend.
		keys(KEYCODE_SOFT_RIGHT, KEYCODE_DPAD_RIGHT, FIRE);
		nextTurn();
		await(() -> hero().curHp < hp);
		// 大伤药 heals and leaves the turn open: the hero picks again before the monster acts
		command(KEYCODE_DPAD_DOWN, FIRE, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, FIRE, FIRE);
		nextTurn();
		// The heal used one of the 6 held.
		await(() -> hero().curHp == hero().maxHp && items(7) == 5);
		// 遁符 (id 2) escapes: no loot, no experience
		command(KEYCODE_DPAD_DOWN, FIRE, KEYCODE_DPAD_DOWN, FIRE, FIRE);
		await(() -> BattleScene.instance == null);
		// One 遁符 is used up by the escape.
		assertEquals(9, items(2));
		assertEquals(30, GameMain.ownTeam.gold);
		assertEquals(11, items(0));
		assertEquals(6, hero().expReward);
		assertEquals(1, GameMain.level);
		// Every image either battle asked for is in the resources.
		assertEquals(Collections.emptyList(), missingImages());
	}

	@Test
	public void quickWinRefusedThenDefeatReturnsToTheCover() {
		enterMap();
		// one hit of the monster ends a hero with 10 HP
		hero().curHp = 10;
		meetEnemy();
		// the paid quick win (up twice) is offered; unpaid, it is refused and the command menu stays
		command(KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, FIRE, FIRE);
		// No gold was spent and the menu is still up, ready for the next keys.
		assertTrue(BattleScene.instance.drawCommandName);
		assertEquals(0, GameMain.ownTeam.gold);
		// right from there to defend
		keys(KEYCODE_DPAD_RIGHT, FIRE);
		await(() -> hero().curHp == 0);
		// the paid revive is offered; unpaid, it fails ("购买失败" waits for fire)
		int frame = GameMain.getFrameCount();
		// Lets the revive offer come up first, so fire answers it and is not lost.
		await(() -> GameMain.getFrameCount() > frame + 2);
		keys(FIRE);
		await(() -> BattleScene.instance == null);
		// Level 0 is the cover.
		await(() -> GameMain.level == 0);
		// the cover's title menu, "new game" highlighted
		await(() -> pixel(120, 279) == 0xE6194B);
	}
}

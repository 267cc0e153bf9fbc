package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.briviro.test.MidpRunner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The battle and party classes on the shipped data (hero 0, joined by hero 1 where said, against
 * one monster): experience shared in a won battle, the status rule, equipment, the party save.
 * Defend is checked from the Activity (BattleJobsTest: 10 on the defending turn, 12 on the next).
 */
@RunWith(MidpRunner.class)
public class BattlePartyTest {
	private Thread player;
	/**
	 * Volatile, so the player thread sees the stop set by the test thread.
	 */
	private volatile boolean playing;

	@Before
	public void newGame() throws Exception {
		// Images made in an earlier test belong to its sandbox: start with a fresh screen and cache.
		Field view = GameView.class.getDeclaredField("instance");
		view.setAccessible(true);
		// Clears the static screen so that ensureInstance builds a new one in this sandbox.
		view.set(null, null);
		GameMain.imageCache.clear();
		GameView.ensureInstance();
		FrameDataLoader.loadFrameData(GameMain.armDataPath, 0);
		FrameDataLoader.loadFrameData(GameMain.itemDataPath, 1);
		FrameDataLoader.loadFrameData(GameMain.skillDataPath, 2);
		GameMain.monsterOffsets = GameMain.loadIntArray("/MonsterData.png");
		Ui.loadDialogImages();
		// Runs after all the data above is loaded, since the new party and the tests read it.
		GameMain.newGame();
	}

	@After
	public void stop() throws InterruptedException {
		playing = false;
		if (player != null) {
			// The player checks the flag every 5 ms, so the join ends within about one sleep.
			player.join();
		}
	}

	/** Keeps pressing fire. */
	private void play() {
		playing = true;
		player = new Thread() {
			public void run() {
				try {
					for (int i = 0; playing; i++) {
						// Up for two frames, then down for two, so the game sees fire pressed anew
						// each time rather than held.
						GameView.heldKeys = i % 2 == 1 ? 0 : 256;
						// Ends after two more frames or at once when stopped; an interrupt simply
						// ends the thread.
						for (int start = GameMain.getFrameCount(); playing && GameMain.getFrameCount() < start + 2; ) {
							Thread.sleep(5);
						}
					}
				} catch (InterruptedException e) {
				}
			}
		};
		player.start();
	}

	private static Hero hero() {
		return (Hero) GameMain.ownTeam.units[0];
	}

	private static int itemCount(int id) {
		return GameHarness.held(GameMain.ownTeam.itemIds, GameMain.ownTeam.itemCounts, id);
	}

	/** Hero 0 alone wins in BattleJobsTest; here both heroes fight and share the experience. */
	@Test
	public void battleWonSplitsExperienceAmongDeployedHeroes() {
		GameMain.ownTeam.addActive((short) 1);
		Hero.heroes[1].isLeader = true;
		play();
		// The assertions after this show it returns only once the battle is over; play() answers
		// each prompt with fire.
		assertTrue(new Stage().startBattle(0, false, false));
		assertEquals(50, GameMain.ownTeam.gold);
		assertEquals(11, itemCount(0));
		// 12 exp, 6 each: level 1 -> 2 costs 6.
		assertEquals(2, hero().level);
		// Each hero's 6 exp goes exactly to level 2, leaving 0, unlike the 6 left when hero 0
		// fights alone.
		assertEquals(0, hero().expReward);
		assertEquals(2, Hero.heroes[1].level);
		assertEquals(0, Hero.heroes[1].expReward);
	}

	@Test
	public void hitInflictsStatusForItsTurnsUnlessResisted() {
		Hero hero = hero();
		Monster monster = (Monster) GameMain.loadMonsters(new short[] {0})[0].clone();
		monster.init();
		// The hero's attack always freezes, for 1 turn: the turn it lands and the next.
		hero.curSkillGrid[0][1] = 100;
		hero.curSkillGrid[0][2] = 1;
		hero.rollAttack();
		monster.attackOther(hero);
		assertTrue(monster.frozen);
		monster.decrementTimers();
		assertTrue(monster.frozen);
		monster.decrementTimers();
		assertFalse(monster.frozen);
		// A target that resists it fully is not frozen.
		monster.curSkillGrid[0][0] = 100;
		hero.rollAttack();
		monster.attackOther(hero);
		assertFalse(monster.frozen);
	}

	@Test
	public void counterAttackReachesTheLivingHeroPicked() {
		Inventory team = GameMain.ownTeam;
		team.units[1] = Hero.heroes[1];
		team.count = 2;
		// hero 0 has fallen; hero 1, the only one standing, is picked
		hero().curHp = 0;
		// Cleared as for a fallen hero, like a and b in removalsTakeOutOnlyTheUnitsMeant.
		hero().statusAffected = false;
		Hero second = Hero.heroes[1];
		// counterAttack sets the target's animation, so the hero needs a sprite.
		second.bodySprite = new Sprite("/" + second.path, 0, true);
		// 1 HP is under a third of any maximum above 3, which selects the hurt pose, index 6.
		second.curHp = 1;
		new Monster().counterAttack(team, null);
		// still standing under a third of his HP: the hurt pose
		assertEquals(6, second.bodySprite.animIndex);
	}

	@Test
	public void confusedMonsterPicksItsTargetsOnItsOwnSide() throws Exception {
		EnemyTeam enemies = new EnemyTeam();
		Combatant monster = enemies.units[0];
		enemies.count = 1;
		monster.acted = true;
		monster.confused = true;
		BattleScene battle = new BattleScene(GameView.getInstance(), enemies);
		// the targets of the hero's turn before, an item on himself
		battle.targetUnits = new Combatant[] {hero()};
		// Private, so it is reached by reflection.
		Method next = BattleScene.class.getDeclaredMethod("selectNextActor");
		next.setAccessible(true);
		next.invoke(battle);
		// The hero left over from the turn before is replaced by the monster itself.
		assertArrayEquals(new Combatant[] {monster}, battle.targetUnits);
	}

	@Test
	public void hintShowsTheMessageGiven() throws Exception {
		new BattleScene(GameView.getInstance(), new EnemyTeam());
		Ui.loadImages();
		Ui.showHints("战斗开始");
		Field lines = Ui.class.getDeclaredField("hintLines");
		lines.setAccessible(true);
		assertArrayEquals(new String[] {"战斗开始"}, (String[]) lines.get(null));
	}

	@Test
	public void removalsTakeOutOnlyTheUnitsMeant() {
		// two fallen heroes side by side both leave the party
		Inventory team = GameMain.ownTeam;
		// c keeps its default state and stays, moving to index 0.
		Hero a = new Hero(), b = new Hero(), c = new Hero();
		a.statusAffected = false;
		b.statusAffected = false;
		team.units = new Hero[] {a, b, c};
		team.count = 3;
		team.removeInactive();
		assertEquals(1, team.count);
		assertEquals(c, team.units[0]);
		// a monster already taken out, whose reference stays past count, is not taken out again
		EnemyTeam enemies = new EnemyTeam();
		Combatant first = enemies.units[0], middle = enemies.units[1], last = enemies.units[2];
		enemies.count = 3;
		enemies.removeUnit((Monster) last);
		// last lies past count now, so this call leaves count at 2.
		enemies.removeIfPresent(last);
		assertEquals(2, enemies.count);
		assertEquals(first, enemies.units[0]);
		assertEquals(middle, enemies.units[1]);
	}

	@Test
	public void equipmentChangedRecomputesStats() {
		Hero hero = hero();
		int defense = hero.defense;
		// The first equipment of type 1 held; the party holds 2 of it.
		Frame armour = GameMain.ownTeam.findTools(new int[] {1}, -1)[0];
		hero.setEquipment(1, hero.getEquipment(1), armour);
		assertEquals(defense + 10, hero.defense);
		// Equipping takes one out of the party's stack; taking it off below puts it back.
		assertEquals(1, GameMain.ownTeam.findTools(new int[] {1}, -1)[0].count);
		hero.setEquipment(1, hero.getEquipment(1), null);
		assertEquals(defense, hero.defense);
		assertEquals(2, GameMain.ownTeam.findTools(new int[] {1}, -1)[0].count);
	}

	@Test
	public void partySavedAndLoaded() throws Exception {
		Inventory team = GameMain.ownTeam;
		team.gold = 123;
		team.addItem(5, 3);
		// Unlocks id 60, which the load must bring back.
		team.setValue(60, 1);
		hero().setEquipment(1, null, team.findTools(new int[] {1}, -1)[0]);
		hero().recalculateStats(1);
		hero().expReward = 5;
		int defense = hero().defense;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		team.save(new DataOutputStream(bytes));

		// Resets the party to level 1 (asserted next), so the values after read come from the
		// saved bytes.
		GameMain.newGame();
		assertEquals(1, hero().level);
		Inventory.me.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(123, Inventory.me.gold);
		assertEquals(3, itemCount(5));
		assertTrue(MathUtil.containsShort(60, Inventory.me.unlockedIds));
		assertEquals(2, hero().level);
		assertEquals(5, hero().expReward);
		assertEquals(48, hero().equipItemIds[1]);
		assertEquals(defense, hero().defense);
	}
}

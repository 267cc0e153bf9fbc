package unnamed;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.app.display.Display;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Properties;

import me.gall.verdandi.APIBridge;

import org.briviro.core.ApplicationManager;
import org.junit.Test;

/**
 * The menus, from the Activity: the title menu, the system menu with its paid entries (the quick
 * win is in BattleJobsTest, the locked chest in MapJobsTest), the character menu, and a save kept
 * across a restart, with pause.
 */
public class MenuJobsTest extends GameHarness {
	/** The title menu's beam colour at (120, 279), above the selected entry's word (/wenzi.png bands). */
	private static final int NEW = 0xE6194B, CONTINUE = 0x3CB44B, HELP = 0xFFE119, DEVICE = 0x4363D8,
			LINK = 0x46F0F0, EXIT = 0x911EB4, HERO0 = 0x3060FF, HERO1 = 0x20C0C0;

	private void tap(int... keys) {
		for (int k : keys) {
			key(k);
		}
	}

	private static Sprite hero() {
		return GameMain.battle.heroSprite;
	}

	@Test
	public void titleMenuHelpDeviceLinkExit() throws Exception {
		// the link entry shows only in portal builds
		ApplicationManager.getAppProperty("MIDlet-1");
		Field properties = ApplicationManager.class.getDeclaredField("properties");
		properties.setAccessible(true);
		((Properties) properties.get(null)).setProperty("X6GAME", "TRUE");
		start();
		awaitPrompt();
		tap(KEYCODE_SOFT_RIGHT);
		awaitTitleMenu();
		// The order is New, Continue, Help, Device, Link, Exit, and the beam colour confirms each
		// move.
		tap(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
		await(() -> pixel(120, 279) == HELP);
		tap(KEYCODE_DPAD_CENTER);
		// the help page: black, its title in cyan
		await(() -> pixel(120, 279) == 0 && count(0, 0, 240, 25, 0x00FFFF) > 0);
		tap(KEYCODE_SOFT_RIGHT);
		await(() -> pixel(120, 279) == HELP);
		// Opening the device entry is expected to register the display as the device's listener.
		tap(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		await(() -> pixel(120, 279) == DEVICE);
		Field listener = APIBridge.getDevice().getClass().getDeclaredField("listener");
		listener.setAccessible(true);
		assertSame(Display.instance, listener.get(APIBridge.getDevice()));
		tap(KEYCODE_DPAD_RIGHT);
		await(() -> pixel(120, 279) == LINK);
		tap(KEYCODE_DPAD_CENTER);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://wap.game.example", intent.getDataString());
		// the cover's script shows the menu again
		awaitTitleMenu();
		// The menu comes back on New, so five rights reach Exit while the link entry is shown.
		tap(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
		await(() -> pixel(120, 279) == EXIT);
		tap(KEYCODE_DPAD_CENTER);
		// the portal prompt; declining it ends the game and the Activity
		await(() -> pixel(120, 279) == 0 && count(0, 0, 240, 60, 0xFFFFFF) > 0);
		press(KEYCODE_SOFT_RIGHT);
		await(activity::isFinishing);
	}

	@Test
	public void systemMenuPaidEntriesSaveLoadMusicQuit() throws Exception {
		enterMap();
		// System menu to its paid entries. Both are refused, so the levels stay 1 and gold stays
		// 0.
		tap(KEYCODE_SOFT_LEFT, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER,
				KEYCODE_DPAD_CENTER);
		// four-fold experience and money offered, refused by the billing stand-in: nothing changes
		assertEquals(1, GameMain.upgradeLevel);
		assertEquals(1, GameMain.upgradeLevelB);
		assertEquals(0, GameMain.ownTeam.gold);
		tap(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		await(() -> pixel(120, 150) == HERO0);
		// sword flight (key 9) refused: the hero stays on foot
		tap(KEYCODE_9, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
		assertEquals(0, Sprite.mode);
		assertFalse(GameMain.rewardTwoGranted);
		// save into slot 1: record 1 holds the party, the place, the position and the level
		tap(KEYCODE_SOFT_LEFT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
		tap(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
		tap(KEYCODE_SOFT_RIGHT, KEYCODE_SOFT_RIGHT);
		// Slot 1 is record 1 of this store.
		com.a.a.l.RecordStore store = com.a.a.l.RecordStore.openRecordStore("p36_record", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		// Read in the order written: a leading byte, two skipped bytes, the place name, a second
		// string, four bytes per progress flag, x and y as shorts, three skipped bytes, then the
		// level. A change to that order breaks these offsets.
		assertEquals(2, in.readByte());
		in.skip(2);
		assertEquals(GameMain.locationNames[1], in.readUTF());
		in.readUTF();
		in.skip(4 * GameMain.progressFlags.length);
		assertEquals(240, in.readShort());
		assertEquals(240, in.readShort());
		in.skip(3);
		assertEquals(1, in.readByte());
		// Moving after the save makes the load observable, since it must put the hero back at
		// (240, 240).
		hold(KEYCODE_DPAD_RIGHT, 4);
		await(() -> hero().posX > 240);
		// load slot 1: back where it was saved
		tap(KEYCODE_SOFT_LEFT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
		tap(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
		await(() -> hero().posX == 240 && hero().posY == 240);
		// music off, then on again
		tap(KEYCODE_SOFT_LEFT, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);
		await(() -> !MathUtil.soundEnabled && !MusicPlayer.isPlaying());
		tap(KEYCODE_DPAD_CENTER);
		await(() -> MathUtil.soundEnabled && MusicPlayer.isPlaying());
		// a paid purchase applies (four-fold money), then quit to the title
		Billing.setPaid(true);
		tap(KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);
		await(() -> GameMain.upgradeLevelB == 4 && GameMain.ownTeam.gold > 0);
		// Twenty-two frames let the purchase message clear before the next keys.
		waitFrames(22);
		tap(KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);
		// Level 0 with New selected means the quit reached the title.
		await(() -> GameMain.level == 0 && pixel(120, 279) == NEW);
	}

	@Test
	public void characterMenuEquipAttributesUnequipItemsParty() {
		enterMap();
		Hero swordsman = Hero.heroes[0];
		// equipment: weapon 18 from the bag onto the swordsman
		tap(KEYCODE_SOFT_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER,
				KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
		assertEquals(18, swordsman.equipItemIds[0]);
		// With weapon 18 minAttack reads 18 and without it 12, so the weapon adds 6.
		assertEquals(18, swordsman.minAttack);
		assertFalse(MathUtil.containsShort(18, GameMain.ownTeam.toolIds));
		waitFrames(12);
		// attributes: the card of each hero in turn
		tap(KEYCODE_SOFT_RIGHT, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);
		await(() -> pixel(90, 40) == HERO0);
		tap(KEYCODE_DPAD_RIGHT);
		await(() -> pixel(90, 40) == HERO1);
		// back to the swordsman, change equipment, slot 0: unequip
		tap(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER,
				KEYCODE_DPAD_CENTER);
		assertEquals(-1, swordsman.equipItemIds[0]);
		assertEquals(12, swordsman.minAttack);
		assertTrue(MathUtil.containsShort(18, GameMain.ownTeam.toolIds));
		// skills: the swordsman's list, then the second hero's, who has none, and back
		Hero.heroes[1].skillIds = new short[0];
		tap(KEYCODE_SOFT_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
		assertTrue(game.isAlive());
		// items: one wound salve used on the swordsman (three lines of report)
		tap(KEYCODE_SOFT_RIGHT, KEYCODE_SOFT_RIGHT, KEYCODE_SOFT_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
		tap(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
		tap(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
		// Item 0 goes from 10 to 9, so one salve was used.
		assertEquals(9, GameMain.ownTeam.itemCounts[0]);
		// party: the second hero joins the fighting line
		assertFalse(Hero.heroes[1].isLeader);
		tap(KEYCODE_SOFT_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		assertTrue(Hero.heroes[1].isLeader);
		tap(KEYCODE_SOFT_RIGHT, KEYCODE_SOFT_RIGHT);
		await(() -> pixel(120, 150) == HERO0);
		assertEquals(Collections.emptyList(), missingImages());
	}

	@Test
	public void saveSurvivesRestartAndPauseStopsMusic() {
		enterMap();
		hold(KEYCODE_DPAD_RIGHT, 4);
		await(() -> hero().posX > 240);
		tap(KEYCODE_SOFT_LEFT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
		tap(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
		tap(KEYCODE_SOFT_RIGHT, KEYCODE_SOFT_RIGHT);
		// read where the hero stood when saved: he may still have been stepping before the menu
		int savedX = hero().posX;
		hold(KEYCODE_DPAD_RIGHT, 4);
		await(() -> hero().posX > savedX);
		// quit to the title and exit: the Activity finishes
		tap(KEYCODE_SOFT_LEFT, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);
		awaitTitleMenu();
		// The link entry is not set up in this test, so Exit is four rights from New.
		tap(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
		await(() -> pixel(120, 279) == EXIT);
		press(KEYCODE_DPAD_CENTER);
		await(activity::isFinishing);
		release(KEYCODE_DPAD_CENTER);
		// The Activity is torn down fully before the next start.
		controller.pause().stop().destroy();
		// started again: music on, continue from slot 1
		start();
		awaitPrompt();
		// Centre at the prompt turns music on, where soft right would leave it off.
		tap(KEYCODE_DPAD_CENTER);
		awaitTitleMenu();
		tap(KEYCODE_DPAD_RIGHT);
		await(() -> pixel(120, 279) == CONTINUE);
		tap(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
		await(() -> GameMain.level == 1 && hero().posX == savedX && hero().posY == 240);
		await(() -> MusicPlayer.getTrack() == 0 && MusicPlayer.isPlaying());
		// pause stops the music and keeps the setting; resume plays it again and shows the map
		controller.pause();
		// Checked at once, not awaited: pause must stop the music before it returns.
		assertFalse(MusicPlayer.isPlaying());
		assertTrue(MathUtil.soundEnabled);
		controller.resume();
		assertTrue(MusicPlayer.isPlaying());
		assertEquals(0, MusicPlayer.getTrack());
		await(() -> count(0, 0, 240, 320, HERO0) > 0);
	}
}

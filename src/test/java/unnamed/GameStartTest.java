package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.Collections;

import org.junit.Test;

/** Issue 9, jobs 1 and 2 (new game): the start as a player sees it, from the launcher Activity. */
public class GameStartTest extends GameHarness {
	/**
	 * Waits for the title menu with its beam on "new game" (red band of /wenzi.png). The beam
	 * widens for up to 10 frames, and a key pressed until then only skips the opening.
	 */
	private static void awaitTitleMenu() {
		await(() -> pixel(120, 285) == 0xE6194B);
		waitFrames(12);
	}

	/** A black screen with white text in the middle: the sound prompt and the theme prompt. */
	private static boolean prompt() {
		return pixel(120, 20) == 0 && count(20, 130, 200, 60, 0xFFFFFF) > 0;
	}

	@Test
	public void logoThenSoundPromptNo() {
		start();
		await(GameStartTest::prompt);
		// the logo centred over black, the year line at the bottom
		assertTrue(seen(120, 160, 0xFF8C00));
		assertTrue(seen(120, 310, 0xA0A0A0));
		key(KeyEvent.KEYCODE_SOFT_RIGHT);
		awaitTitleMenu();
		assertFalse(MathUtil.soundEnabled);
		assertFalse(MusicPlayer.isPlaying());
		assertEquals(Collections.emptyList(), missingImages());
	}

	@Test
	public void soundOnThenNewGameReachesMapOne() {
		start();
		await(GameStartTest::prompt);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		awaitTitleMenu();
		assertTrue(MusicPlayer.isPlaying());
		assertEquals(3, MusicPlayer.getTrack());
		// the first new game asks for the theme music, plays the opening scene and stays
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		await(GameStartTest::prompt);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		await(() -> count(190, 295, 50, 25, 0xFF0000) > 0);
		key(KeyEvent.KEYCODE_SOFT_RIGHT);
		awaitTitleMenu();
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		// map 1, the hero (blue) standing at (240, 240) in the middle of the screen
		await(() -> GameMain.level == 1 && pixel(120, 150) == 0x3060FF);
		assertEquals(240, GameMain.battle.heroSprite.posX);
		assertEquals(240, GameMain.battle.heroSprite.posY);
		assertEquals(Collections.emptyList(), missingImages());
	}
}

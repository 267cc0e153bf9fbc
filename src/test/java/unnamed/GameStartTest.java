package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * The start as a player sees it, from the launcher Activity: the logo and the sound prompt, a new
 * game to map 1, and a start again after the Activity is destroyed.
 */
public class GameStartTest extends GameHarness {
	@Test
	public void logoThenSoundPromptNo() {
		start();
		awaitPrompt();
		// the logo centred over black, the year line at the bottom
		assertTrue(seen(120, 160, 0xFF8C00));
		assertTrue(seen(120, 310, 0xA0A0A0));
		key(KeyEvent.KEYCODE_SOFT_RIGHT);
		awaitTitleMenu();
		// Soft right at the prompt answers no, so sound stays off and no track plays.
		assertFalse(MathUtil.soundEnabled);
		assertFalse(MusicPlayer.isPlaying());
		assertEquals(Collections.emptyList(), missingImages());
	}

	/** Music on, then new game (the opening scene the first time) to map 1. */
	@Test
	public void newGameReachesMapOne() {
		enterMap();
		assertEquals(240, GameMain.battle.heroSprite.posX);
		assertEquals(240, GameMain.battle.heroSprite.posY);
		await(MusicPlayer::isPlaying);
		assertEquals(Collections.emptyList(), missingImages());
	}

	/** Destroying the Activity ends the game's thread; a new Activity runs one game, from the logo. */
	@Test
	public void restartAfterDestroyRunsOneGame() {
		start();
		awaitPrompt();
		// The second start waits until the first game thread has died, so the count below passes
		// only if exactly one new game thread runs.
		controller.pause().stop().destroy();
		await(() -> !game.isAlive());
		start();
		// Waiting for the logo colour shows the new game starts from the logo, not straight at the
		// prompt.
		await(() -> pixel(120, 160) == 0xFF8C00);
		awaitPrompt();
		assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive()
				&& Arrays.toString(t.getStackTrace()).contains(GameMain.class.getName() + ".run(")).count());
	}
}

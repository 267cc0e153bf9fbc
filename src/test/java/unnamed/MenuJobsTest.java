package unnamed;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;

import java.io.FileOutputStream;
import java.util.Properties;
import org.briviro.core.ApplicationManager;
import org.junit.Test;

public class MenuJobsTest extends GameHarness {
	static int shot = 0;
	static void log(String s) throws Exception {
		Stage st = GameMain.battle;
		System.out.println("EXP " + s + " fc=" + GameMain.getFrameCount() + " level=" + GameMain.level
				+ " px=" + Integer.toHexString(pixel(120, 285))
				+ (st != null && st.heroSprite != null ? " hero=" + st.heroSprite.posX + "," + st.heroSprite.posY : ""));
		FileOutputStream out = new FileOutputStream("/tmp/gmenu/" + (shot++) + "-" + s.split(" ")[0] + ".png");
		screen().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** A press that two frame ends see down, so the game reads it once however slow the frames run. */
	void tap(int k) { press(k); frames(2); release(k); frames(1); }

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			int f = GameMain.getFrameCount();
			await(() -> GameMain.getFrameCount() != f);
		}
	}

	public void xtitleMenu() throws Exception {
		ApplicationManager.getAppProperty("MIDlet-1");
		java.lang.reflect.Field f = ApplicationManager.class.getDeclaredField("properties");
		f.setAccessible(true);
		((Properties) f.get(null)).setProperty("X6GAME", "TRUE");
		start();
		await(() -> GameMain.getFrameCount() > 25);
		tap(KEYCODE_SOFT_RIGHT);
		waitFrames(3);
		log("intro");
		tap(KEYCODE_DPAD_CENTER);
		waitFrames(3);
		log("menu");
		tap(KEYCODE_DPAD_RIGHT);
		tap(KEYCODE_DPAD_RIGHT);
		waitFrames(2);
		log("help-sel");
		tap(KEYCODE_DPAD_CENTER);
		waitFrames(3);
		log("help");
		tap(KEYCODE_SOFT_RIGHT);
		waitFrames(3);
		log("back");
		tap(KEYCODE_DPAD_RIGHT);
		waitFrames(2);
		log("dev-sel");
		tap(KEYCODE_DPAD_CENTER);
		waitFrames(3);
		log("dev");
		tap(KEYCODE_DPAD_RIGHT);
		waitFrames(2);
		log("link-sel");
		tap(KEYCODE_DPAD_CENTER);
		waitFrames(3);
		System.out.println("EXP intent " + org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
		log("link");
		tap(KEYCODE_DPAD_CENTER);
		waitFrames(3);
		log("menu2");
		for (int i = 0; i < 5; i++) tap(KEYCODE_DPAD_RIGHT);
		waitFrames(2);
		log("exit-sel");
		tap(KEYCODE_DPAD_CENTER);
		waitFrames(3);
		log("exit");
		tap(KEYCODE_SOFT_RIGHT);
		waitFrames(5);
		System.out.println("EXP finishing " + activity.isFinishing());
	}

	static void st(String s) throws Exception {
		log(s + " up=" + GameMain.upgradeLevel + "/" + GameMain.upgradeLevelB + " gold=" + (GameMain.ownTeam == null ? -1 : GameMain.ownTeam.gold)
				+ " snd=" + MathUtil.soundEnabled + " play=" + MusicPlayer.isPlaying() + " mode=" + Sprite.mode + " r2=" + GameMain.rewardTwoGranted);
	}

	/** Music off, then new game (the first one plays the opening and stays) until map 1 shows. */
	private void newGame() throws Exception {
		start();
		await(() -> pixel(120, 20) == 0 && count(20, 130, 200, 60, 0xFFFFFF) > 0);
		key(KEYCODE_SOFT_RIGHT);
		for (int i = 0; i < 40 && GameMain.level != 1; i++) {
			boolean prompt = pixel(120, 20) == 0 && count(20, 130, 200, 60, 0xFFFFFF) > 0;
			key(prompt || count(190, 295, 50, 25, 0xFF0000) > 0 ? KEYCODE_SOFT_RIGHT : KEYCODE_DPAD_CENTER);
			waitFrames(3);
			st("ng" + i);
		}
		await(() -> GameMain.level == 1 && pixel(120, 150) == 0x3060FF);
	}

	public void systemMenu() throws Exception {
		newGame();
		st("map");
		tap(KEYCODE_SOFT_LEFT);
		st("menu");
		tap(KEYCODE_DPAD_CENTER);
		st("buy0");
		tap(KEYCODE_DPAD_CENTER);
		st("buy0b");
		tap(KEYCODE_DPAD_DOWN);
		tap(KEYCODE_DPAD_CENTER);
		st("buy1");
		tap(KEYCODE_DPAD_CENTER);
		st("buy1b");
		tap(KEYCODE_DPAD_DOWN);
		tap(KEYCODE_DPAD_DOWN);
		st("save-sel");
		tap(KEYCODE_DPAD_CENTER);
		st("slots");
		tap(KEYCODE_DPAD_CENTER);
		st("confirm");
		tap(KEYCODE_DPAD_CENTER);
		st("saved");
		waitFrames(30);
		st("saved2");
		tap(KEYCODE_SOFT_RIGHT);
		st("menu-again");
		tap(KEYCODE_SOFT_RIGHT);
		st("closed");
		hold(KEYCODE_DPAD_RIGHT, 4);
		waitFrames(2);
		st("walked");
		tap(KEYCODE_9);
		st("fly");
		tap(KEYCODE_DPAD_CENTER);
		st("fly2");
		waitFrames(25);
		st("fly3");
		tap(KEYCODE_SOFT_LEFT);
		for (int i = 0; i < 4; i++) tap(KEYCODE_DPAD_DOWN);
		st("load-sel");
		tap(KEYCODE_DPAD_CENTER);
		st("load-slots");
		tap(KEYCODE_DPAD_CENTER);
		waitFrames(10);
		st("loaded");
		tap(KEYCODE_SOFT_LEFT);
		for (int i = 0; i < 5; i++) tap(KEYCODE_DPAD_DOWN);
		tap(KEYCODE_DPAD_CENTER);
		st("music");
		tap(KEYCODE_DPAD_UP);
		tap(KEYCODE_DPAD_UP);
		tap(KEYCODE_DPAD_UP);
		st("resume-sel");
		tap(KEYCODE_DPAD_CENTER);
		st("resumed");
		tap(KEYCODE_SOFT_LEFT);
		tap(KEYCODE_DPAD_UP);
		tap(KEYCODE_DPAD_CENTER);
		waitFrames(10);
		st("quit");
	}

	static void ch(String s) throws Exception {
		Hero h0 = Hero.heroes[0], h1 = Hero.heroes[1];
		Inventory t = GameMain.ownTeam;
		log(s + " eq0=" + java.util.Arrays.toString(h0.equipItemIds) + " tools=" + java.util.Arrays.toString(t.toolIds) + "x" + java.util.Arrays.toString(t.toolCounts)
				+ " items=" + java.util.Arrays.toString(t.itemIds) + "x" + java.util.Arrays.toString(t.itemCounts) + " lead=" + h0.isLeader + "," + h1.isLeader
				+ " atk=" + h0.minAttack + " def=" + h0.defense);
	}

	public void characterMenu() throws Exception {
		newGame();
		ch("map");
		tap(KEYCODE_SOFT_RIGHT);
		tap(KEYCODE_DPAD_DOWN);
		tap(KEYCODE_DPAD_CENTER);
		ch("equiplist");
		tap(KEYCODE_DPAD_CENTER);
		ch("equipaction");
		tap(KEYCODE_DPAD_CENTER);
		ch("pickhero");
		tap(KEYCODE_DPAD_CENTER);
		ch("preview2");
		tap(KEYCODE_DPAD_CENTER);
		ch("equipped");
		waitFrames(12);
		ch("equipped2");
		tap(KEYCODE_SOFT_RIGHT);
		ch("back2");
		tap(KEYCODE_DPAD_UP);
		tap(KEYCODE_DPAD_CENTER);
		ch("attr");
		tap(KEYCODE_DPAD_RIGHT);
		ch("attr1");
		tap(KEYCODE_DPAD_RIGHT);
		tap(KEYCODE_DPAD_CENTER);
		tap(KEYCODE_DPAD_CENTER);
		ch("equipmenu");
		tap(KEYCODE_DPAD_CENTER);
		ch("unequip");
		tap(KEYCODE_DPAD_CENTER);
		ch("preview");
		tap(KEYCODE_DPAD_CENTER);
		ch("unequipped");
		tap(KEYCODE_SOFT_RIGHT);
		tap(KEYCODE_SOFT_RIGHT);
		tap(KEYCODE_SOFT_RIGHT);
		ch("back");
		tap(KEYCODE_DPAD_DOWN);
		tap(KEYCODE_DPAD_DOWN);
		tap(KEYCODE_DPAD_CENTER);
		ch("itemlist");
		tap(KEYCODE_DPAD_CENTER);
		ch("itemaction");
		tap(KEYCODE_DPAD_CENTER);
		ch("pickhero2");
		tap(KEYCODE_DPAD_CENTER);
		ch("used");
		tap(KEYCODE_DPAD_CENTER);
		tap(KEYCODE_DPAD_CENTER);
		tap(KEYCODE_DPAD_CENTER);
		ch("used2");
		tap(KEYCODE_SOFT_RIGHT);
		ch("back3");
		tap(KEYCODE_DPAD_DOWN);
		tap(KEYCODE_DPAD_CENTER);
		ch("deploy");
		tap(KEYCODE_DPAD_DOWN);
		tap(KEYCODE_DPAD_CENTER);
		ch("deployed");
		tap(KEYCODE_SOFT_RIGHT);
		tap(KEYCODE_SOFT_RIGHT);
		ch("closed");
	}

	@Test
	public void restart() throws Exception {
		newGame();
		hold(KEYCODE_DPAD_RIGHT, 4);
		frames(2);
		st("walked");
		tap(KEYCODE_SOFT_LEFT);
		for (int i = 0; i < 3; i++) tap(KEYCODE_DPAD_DOWN);
		tap(KEYCODE_DPAD_CENTER);
		tap(KEYCODE_DPAD_CENTER);
		tap(KEYCODE_DPAD_CENTER);
		tap(KEYCODE_DPAD_CENTER);
		st("saved");
		tap(KEYCODE_SOFT_RIGHT);
		tap(KEYCODE_SOFT_RIGHT);
		hold(KEYCODE_DPAD_RIGHT, 4);
		frames(2);
		st("walked2");
		tap(KEYCODE_SOFT_LEFT);
		tap(KEYCODE_DPAD_UP);
		tap(KEYCODE_DPAD_CENTER);
		await(() -> pixel(120, 285) == 0xE6194B);
		frames(12);
		st("title");
		for (int i = 0; i < 4; i++) tap(KEYCODE_DPAD_RIGHT);
		st("exitsel");
		press(KEYCODE_DPAD_CENTER);
		await(() -> activity.isFinishing());
		release(KEYCODE_DPAD_CENTER);
		st("finished");
		controller.pause().stop().destroy();
		start();
		st("restarted");
		await(() -> pixel(120, 20) == 0 && count(20, 130, 200, 60, 0xFFFFFF) > 0);
		st("prompt");
		key(KEYCODE_SOFT_RIGHT);
		frames(5);
		st("after-prompt");
		await(() -> pixel(120, 285) == 0xE6194B);
		frames(12);
		st("title2");
		tap(KEYCODE_DPAD_RIGHT);
		st("cont");
		tap(KEYCODE_DPAD_CENTER);
		st("slots");
		frames(5);
		st("slots2");
		tap(KEYCODE_DPAD_CENTER);
		st("loading");
		frames(5);
		st("loaded");
	}
}

package unnamed;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;

import java.io.FileOutputStream;
import org.junit.Test;

public class BattleJobsTest extends GameHarness {
	static long t0;
	static void log(String s) {
		Stage st = GameMain.battle;
		BattleScene b = BattleScene.instance;
		Hero h = GameMain.ownTeam == null ? null : (Hero) GameMain.ownTeam.units[0];
		System.out.println("EXP " + (System.currentTimeMillis() - t0) + " " + s + " fc=" + GameMain.getFrameCount() + " level=" + GameMain.level
				+ (st != null && st.heroSprite != null ? " at=" + st.heroSprite.posX + "," + st.heroSprite.posY : "")
				+ (h != null ? " hp=" + h.curHp + " en=" + h.currentEnergy + " lv=" + h.level + " exp=" + h.expReward + " gold=" + GameMain.ownTeam.gold : "")
				+ (b != null ? " menu=" + b.drawWeather + " phase=" + b.phase + " act=" + (b.activeUnit == null ? "-" : b.activeUnit.name + b.activeUnit.curHp) : ""));
	}

	static int shot = 0;
	static void save(String name) throws Exception {
		FileOutputStream out = new FileOutputStream("/tmp/gfight/" + (shot++) + "-" + name + ".png");
		screen().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static Hero hero() {
		return (Hero) GameMain.ownTeam.units[0];
	}

	/** From the Activity's start to map 1 (no music, new game; the first new game plays the opening). */
	private void newGame() {
		start();
		await(() -> GameMain.getFrameCount() > 25);
		key(KEYCODE_SOFT_RIGHT);
		waitFrames(3);
		key(KEYCODE_DPAD_CENTER);
		waitFrames(3);
		key(KEYCODE_DPAD_CENTER);
		waitFrames(3);
		if (GameMain.level == 0) {
			key(KEYCODE_SOFT_RIGHT);
			waitFrames(3);
			key(KEYCODE_DPAD_CENTER);
		}
		await(() -> GameMain.level == 1 && GameMain.battle != null && GameMain.battle.heroSprite != null);
	}

	/** Walks down into the patrolling enemy until the battle starts. */
	private void meetEnemy() {
		press(KEYCODE_DPAD_DOWN);
		await(() -> BattleScene.instance != null);
		release(KEYCODE_DPAD_DOWN);
	}

	/** On the hero's turn: picks him (fire), then gives the command menu the keys. */
	private void command(int... keys) {
		for (int i = 0; i < 60 && !(BattleScene.instance != null && hero().summoning && !BattleScene.instance.drawWeather); i++) {
			waitFrames(2);
			log("wait");
			if (i % 5 == 0) try { save("wait"); } catch (Exception e) {}
		}
		log("pick");
		key(KEYCODE_DPAD_CENTER);
		waitFrames(1);
		await(() -> BattleScene.instance.drawWeather);
		for (int k : keys) {
			key(k);
			waitFrames(1);
			log("key " + k);
			try { save("k" + k); } catch (Exception e) {}
		}
		log("cmd done");
	}

	@Test
	public void explore() throws Exception {
		t0 = System.currentTimeMillis();
		newGame();
		log("map");
		meetEnemy();
		log("battle");
		command(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		command(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
		command(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
		for (int i = 0; i < 100 && BattleScene.instance != null; i++) {
			waitFrames(2);
			log("w" + i);
			if (i % 10 == 0) save("w" + i);
		}
	}
}

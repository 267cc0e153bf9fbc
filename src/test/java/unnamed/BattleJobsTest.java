package unnamed;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;

public class BattleJobsTest extends GameHarness {
	static void log(String s) {
		Stage st = GameMain.battle;
		System.out.println("EXP " + s + " fc=" + GameMain.getFrameCount() + " level=" + GameMain.level
				+ (st != null && st.heroSprite != null ? " hero=" + st.heroSprite.posX + "," + st.heroSprite.posY : "")
				+ " bs=" + (BattleScene.instance != null) + (BattleScene.instance != null ? " menu=" + BattleScene.instance.drawWeather + " phase=" + BattleScene.instance.phase : ""));
	}

	static int shot = 0;
	static void save(String name) throws Exception {
		FileOutputStream out = new FileOutputStream("/tmp/gfight/" + (shot++) + "-" + name + ".png");
		screen().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void explore() throws Exception {
		start();
		log("started");
		waitFrames(25);
		save("prompt");
		log("prompt");
		key(KeyEvent.KEYCODE_SOFT_RIGHT);
		waitFrames(5);
		log("title");
		save("title");
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitFrames(3);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitFrames(10);
		save("cut");
		log("cut");
		for (int i = 0; i < 20 && GameMain.level == 0; i++) {
			key(KeyEvent.KEYCODE_DPAD_CENTER);
			waitFrames(5);
			log("t" + i);
		}
		save("map");
		waitFrames(10);
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		for (int i = 0; i < 40 && BattleScene.instance == null; i++) {
			waitFrames(1);
			log("d" + i);
		}
		release(KeyEvent.KEYCODE_DPAD_DOWN);
		for (int i = 0; i < 60; i++) {
			waitFrames(1);
			log("b" + i);
			if (i % 10 == 0) save("b" + i);
		}
	}
}

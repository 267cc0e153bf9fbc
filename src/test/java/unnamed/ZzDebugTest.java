package unnamed;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import java.io.FileOutputStream;
import org.junit.Test;

public class ZzDebugTest extends GameHarness {
	static void save(Bitmap b, String name) { try { FileOutputStream o = new FileOutputStream("/tmp/gplay/" + name + ".png"); b.compress(Bitmap.CompressFormat.PNG, 100, o); o.close(); } catch (Exception e) { throw new RuntimeException(e); } }
	void dump(String p) { synchronized (frames) { int i = 0; for (int[] f : frames) { Bitmap b = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888); b.setPixels(f, 0, 240, 0, 0, 240, 320); save(b, p + (i++)); } frames.clear(); } }
	static void log(String s) { System.out.println("DBG " + System.currentTimeMillis() % 100000 + " " + s + " fc=" + GameMain.getFrameCount() + " held=" + GameView.heldKeys); }
	private static boolean titleMenu() {
		return pixel(120, 285) == 0xE6194B;
	}
	private static boolean prompt() {
		return pixel(120, 20) == 0 && count(20, 130, 200, 60, 0xFFFFFF) > 0;
	}
	@Test
	public void a() {
		start();
		log("started");
		await(ZzDebugTest::prompt);
		log("prompt");
		dump("L");
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		log("key");
		await(ZzDebugTest::titleMenu);
		log("title");
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		log("key");
		await(ZzDebugTest::prompt);
		log("prompt2");
		dump("T");
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		log("key");
		waitFrames(40);
		log("w");
		dump("C");
	}
}

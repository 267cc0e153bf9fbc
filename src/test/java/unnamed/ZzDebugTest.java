package unnamed;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import java.io.FileOutputStream;
import org.junit.Test;

public class ZzDebugTest extends GameHarness {
	static void save(Bitmap b, String name) { try { FileOutputStream o = new FileOutputStream("/tmp/gplay/" + name + ".png"); b.compress(Bitmap.CompressFormat.PNG, 100, o); o.close(); } catch (Exception e) { throw new RuntimeException(e); } }
	void dump(String p) { synchronized (frames) { int i = 0; for (int[] f : frames) { Bitmap b = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888); b.setPixels(f, 0, 240, 0, 0, 240, 320); save(b, p + (i++)); } frames.clear(); } }
	@Test
	public void a() {
		start();
		waitFrames(30);
		dump("L");
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitFrames(50);
		dump("T");
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitFrames(10);
		dump("P");
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitFrames(40);
		dump("C");
	}
}

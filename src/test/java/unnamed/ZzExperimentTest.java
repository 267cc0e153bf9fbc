package unnamed;

import android.view.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.After;
import org.junit.runner.RunWith;

@RunWith(ZzRunner.class)
public class ZzExperimentTest extends GameHarness {
	static long t0 = System.currentTimeMillis();
	static void log(String s) { Runtime r = Runtime.getRuntime(); System.gc(); System.out.println("EXP " + (System.currentTimeMillis() - t0) + " " + s + " fc=" + GameMain.getFrameCount() + " px=" + (org.briviro.core.DeviceManager.device == null ? "-" : Integer.toHexString(pixel(120, 160))) + " mem=" + (r.totalMemory() - r.freeMemory()) / 1000000 + " threads=" + Thread.activeCount()); }

	@After
	public void kill() throws Exception {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().equals("unnamed.GameMain") && e.getMethodName().equals("run")) { t.stop(); t.join(2000); System.out.println("killed " + t + " " + t.isAlive()); break; }
			}
		}
	}

	@Test public void a() throws Exception { log("begin"); start(); log("started"); waitFrames(5); log("5"); }
	@Test public void b() throws Exception { log("begin"); start(); log("started"); waitFrames(5); log("5"); }
	@Test public void c() throws Exception { log("begin"); start(); log("started"); waitFrames(5); log("5"); }
	@Test public void d() throws Exception { log("begin"); start(); log("started"); waitFrames(5); log("5"); }
}

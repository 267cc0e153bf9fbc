package org.briviro.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import com.app.display.Display;

import org.briviro.core.ApplicationManager;
import org.briviro.core.Platform;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program in its host: builds the Activity under Robolectric, presses the keys of the
 * system property "keys" (Android key names without KEYCODE_, e.g. DPAD_UP SOFT_LEFT 5), lets the
 * frames run, and writes the screen after the start and after each key to
 * target/screens/screen-NN.png. Run it with: mvn -q test -Dtest=StartProgram -Dkeys="..."
 */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w240dp-h320dp-mdpi")
public class StartProgram {
	/**
	 * Screens are written here; a file of the same name is overwritten.
	 */
	static final File DIR = new File("target/screens");
	/**
	 * Real milliseconds run after the start and after each key before the screen is written.
	 */
	static final long FRAMES_MS = 1000;

	@Test
	public void run() throws IOException, InterruptedException {
		ActivityController<Platform> controller = Robolectric.buildActivity(Platform.class);
		// the manifest's theme, which Robolectric does not read from src/main
		controller.get().setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		// the game's canvas becomes current in a post of the UI thread: run those before the rest of
		// the start, so that the logo is seen
		Activity activity = controller.create().get();
		// Steps of 20 ms with no time limit: it waits for as long as no displayable becomes
		// current.
		while (Display.instance.getCurrent() == null) {
			runFrames(20);
		}
		controller.start().postCreate(null).resume().visible();
		runFrames(FRAMES_MS);
		int n = 0;
		// screen-00 is the start; each pressed key adds the next number.
		save(activity, n++);
		// Without the property, "" splits into one empty name, which is skipped below.
		for (String name : System.getProperty("keys", "").trim().split("\\s+")) {
			if (name.isEmpty()) {
				continue;
			}
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
			// An unknown name writes no screen, so the numbers stay consecutive over the keys
			// actually pressed.
			if (code == KeyEvent.KEYCODE_UNKNOWN) {
				System.out.println("Unknown key " + name);
				continue;
			}
			// held for a few frames, since the game reads its keys once a frame
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			runFrames(200);
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			runFrames(FRAMES_MS);
			save(activity, n++);
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ApplicationManager.LOG_TAG)) {
			System.out.println(item.msg);
		}
		controller.pause().stop().destroy();
	}

	/** The game runs on its own threads in real time; the UI thread's clock follows it. */
	private static void runFrames(long time) throws InterruptedException {
		// Whole 20 ms steps, rounded up: 30 ms runs 2 steps, 40 ms in all.
		for (int ms = 0; ms < time; ms += 20) {
			Thread.sleep(20);
			// Moves Robolectric's clock by the 20 ms just slept, so delayed posts on the UI thread
			// come due as in real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private static void save(Activity activity, int n) throws IOException {
		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		DIR.mkdirs();
		File file = new File(DIR, String.format("screen-%02d.png", n));
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Wrote " + file);
	}
}

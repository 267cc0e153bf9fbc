package org.briviro.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.briviro.core.ApplicationManager;
import org.briviro.core.Platform;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program in its host: builds the Activity under Robolectric, presses the keys given as
 * arguments (Android key names without KEYCODE_, e.g. DPAD_UP SOFT_LEFT 5), lets the frames run,
 * and writes the screen after the start and after each key to target/screens/screen-NN.png.
 */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
	static final File DIR = new File("target/screens");
	static final long FRAMES_MS = 1000;

	public static void main(String[] args) {
		System.setProperty("keys", String.join(" ", args));
		if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
			System.setProperty("robolectric.usePreinstrumentedJars", "false");
		}
		Result result = JUnitCore.runClasses(StartProgram.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws IOException {
		DIR.mkdirs();
		Activity activity = Robolectric.buildActivity(Platform.class).setup().get();
		runFrames();
		int n = 0;
		save(activity, n++);
		for (String name : System.getProperty("keys", "").trim().split("\\s+")) {
			if (name.isEmpty()) {
				continue;
			}
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
			if (code == KeyEvent.KEYCODE_UNKNOWN) {
				System.out.println("Unknown key " + name);
				continue;
			}
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			runFrames();
			save(activity, n++);
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ApplicationManager.LOG_TAG)) {
			System.out.println(item.msg);
		}
	}

	private static void runFrames() {
		long end = SystemClock.uptimeMillis() + FRAMES_MS;
		while (SystemClock.uptimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void save(Activity activity, int n) throws IOException {
		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File file = new File(DIR, String.format("screen-%02d.png", n));
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Wrote " + file);
	}
}

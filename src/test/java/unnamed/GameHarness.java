package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.app.display.Display;

import java.util.function.BooleanSupplier;

import org.briviro.core.DeviceManager;
import org.briviro.core.DisplayManager;
import org.briviro.core.Platform;
import org.briviro.test.MidpRunner;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The game as a player runs it: the launcher Activity starts GameMIDlet (app.jad), whose thread runs
 * the frames in real time (80 ms each). Keys go through the Activity, and the screen is read back from
 * the device. Game tests extend this class and call start().
 */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w240dp-h320dp-mdpi")
public abstract class GameHarness {
	protected ActivityController<Platform> controller;
	protected Activity activity;

	/** Starts the Activity and waits for the game's first frame (the logo). */
	protected void start() {
		controller = Robolectric.buildActivity(Platform.class);
		// the manifest's theme, which Robolectric does not read from src/main
		controller.get().setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		activity = controller.setup().get();
		await(() -> Display.instance.getCurrent() instanceof GameView && GameMain.getFrameCount() > 0);
	}

	@After
	public void stop() {
		System.out.println("STOP " + GameMain.getFrameCount() + " " + SystemClock.uptimeMillis());
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** Runs the UI thread until the condition holds; fails after 30 seconds. */
	protected static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle(5);
		}
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Waits until the game has ended n more frames, or for the time they take where a loop
	 * waits for a key without counting frames.
	 */
	protected static void waitFrames(int n) {
		long end = System.currentTimeMillis() + n * 250L;
		int last = GameMain.getFrameCount();
		while (n > 0 && System.currentTimeMillis() < end) {
			idle(2);
			int now = GameMain.getFrameCount();
			if (now != last) {
				last = now;
				n--;
			}
		}
	}

	/** An Android key (KeyEvent.KEYCODE_...) goes down, as the player presses it. */
	protected void press(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	protected void release(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Holds the key for the given frames (at least one frame sees it pressed), then lets go. */
	protected void hold(int keyCode, int frames) {
		press(keyCode);
		waitFrames(frames + 1);
		release(keyCode);
	}

	/** A short press: one frame sees the key pressed. */
	protected void key(int keyCode) {
		hold(keyCode, 1);
		waitFrames(1);
	}

	/** A touch at a point of the 240x320 game screen. */
	protected void touch(int x, int y) {
		int vx = x * DisplayManager.canvasView.getWidth() / 240;
		int vy = y * DisplayManager.canvasView.getHeight() / 320;
		long t = SystemClock.uptimeMillis();
		DisplayManager.canvasView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, vx, vy, 0));
		waitFrames(2);
		DisplayManager.canvasView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, vx, vy, 0));
	}

	/** The last frame the game flushed to the device. */
	protected static Bitmap screen() {
		Bitmap shot = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
		DeviceManager.device.drawFront(new Canvas(shot), new Rect(0, 0, 240, 320));
		return shot;
	}

	/** The colour (0xRRGGBB) at a point of the last frame. */
	protected static int pixel(int x, int y) {
		return screen().getPixel(x, y) & 0xFFFFFF;
	}
}

package unnamed;

import static org.junit.Assert.fail;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.enhance.MIDPHelper;

import org.briviro.core.DeviceManager;
import org.briviro.core.DisplayManager;
import org.briviro.core.Platform;
import org.briviro.test.MidpRunner;
import org.junit.After;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLog;

/**
 * The game as a player runs it. Extend this class; each test runs in a sandbox of its own, so the
 * game's statics start fresh as in a new process.
 * <ul>
 * <li>start(): the launcher Activity starts GameMIDlet (app.jad); returns once the game draws.
 * The game runs its frames on its own thread in real time (80 ms a frame).
 * enterMap(): start() and on to map 1 (music on, new game twice); awaitPrompt(), awaitTitleMenu().
 * <li>key(code): a short press of an Android key (KeyEvent.KEYCODE_DPAD_CENTER = fire, SOFT_LEFT,
 * SOFT_RIGHT, DPAD_UP..., 0-9) through the Activity; one reading of the keys sees it pressed.
 * hold(code, n): held for n readings (n frames). press(code)/release(code) without waiting.
 * keys(codes...): short presses, each followed by one frame.
 * <li>touch(x, y): a tap on the 240x320 game screen, through the canvas view.
 * <li>waitFrames(n); awaitKeyRead(); await(condition): runs the UI thread until it holds (30 s at
 * most, then fails and writes the screen to a file).
 * <li>pixel(x, y) (0xRRGGBB), count(x, y, w, h, rgb) (pixels near the colour in the rectangle,
 * text included) and screen(): the last frame flushed to the device; seen(x, y, rgb): whether one
 * of the last 50 different frames since start had that colour there.
 * <li>missingImages(): the images the game asked for that are not in the resources.
 * <li>held(ids, counts, id): how many of the id the inventory lists hold (items or equipment).
 * <li>stop() runs after each test: the game thread ends and the Activity is destroyed.
 * </ul>
 */
@RunWith(GameHarness.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w240dp-h320dp-mdpi")
public abstract class GameHarness {
	/** MidpRunner with a new sandbox (class loader) for every test. */
	public static class Runner extends MidpRunner {
		/**
		 * One configuration per test method, so repeated requests get the same object.
		 */
		private final Map<FrameworkMethod, InstrumentationConfiguration> configs =
				new HashMap<FrameworkMethod, InstrumentationConfiguration>();

		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		// asked more than once for each test, and each answer names the test's sandbox
		@Override
		protected synchronized InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			if (!configs.containsKey(method)) {
				configs.put(method, newConfig(super.createClassLoaderConfig(method)));
			}
			return configs.get(method);
		}

		private static InstrumentationConfiguration newConfig(final InstrumentationConfiguration c) {
			InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(c);
			// Every setting is copied; acquisition defers to the parent's MidpConfiguration, so
			// javax.microedition classes stay in the sandbox.
			return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods,
					b.instrumentedPackages, b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire,
					b.classesToNotInstrument, b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
				@Override
				public boolean shouldAcquire(String name) {
					return c.shouldAcquire(name);
				}

				@Override
				public boolean equals(Object o) {
					// Only identity counts, so no two tests' configurations are ever equal and
					// Robolectric never reuses a sandbox across tests; the game's statics start
					// fresh.
					return o == this;
				}

				@Override
				public int hashCode() {
					// Identity hash, consistent with identity equality.
					return System.identityHashCode(this);
				}
			};
		}
	}

	protected ActivityController<Platform> controller;
	protected Activity activity;
	private final List<int[]> frames = new ArrayList<int[]>();
	private Thread recorder;
	/** The game's own thread (GameMain.run). */
	protected static Thread game;

	/** Starts the Activity as the launcher does and waits for the game's first frame. */
	protected void start() {
		// Started once per harness object; as a daemon it never keeps the JVM running.
		if (recorder == null) {
			recorder = new Thread(this::record, "recorder");
			recorder.setDaemon(true);
			recorder.start();
		}
		controller = Robolectric.buildActivity(Platform.class);
		// the manifest's theme, which Robolectric does not read from src/main
		controller.get().setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		// onCreate starts the game; the UI thread must show its canvas before the logo is over
		activity = controller.create().get();
		// The game's canvas must be current before the Activity is started and resumed.
		await(() -> Display.instance.getCurrent() instanceof GameView);
		controller.start().postCreate(null).resume().visible();
		// At least one frame has ended, so the screen holds something drawn.
		await(() -> GameMain.getFrameCount() > 0);
		// The game thread is the one of this sandbox's class loader with GameMain.run on its
		// stack; stop() and awaitKeyRead() use it.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getContextClassLoader() == GameHarness.class.getClassLoader()
					&& Arrays.toString(t.getStackTrace()).contains(GameMain.class.getName() + ".run(")) {
				game = t;
			}
		}
	}

	/** Waits for a black screen with white text in the middle: the sound prompt, the theme prompt. */
	protected static void awaitPrompt() {
		// A black top and some white pixels in the middle band.
		await(() -> pixel(120, 20) == 0 && count(20, 130, 200, 60, 0xFFFFFF) > 0);
	}

	/**
	 * Waits for the title menu with its beam on "new game" (red band of /wenzi.png). The beam
	 * widens for up to 10 frames, and a key pressed until then only skips the opening.
	 */
	protected static void awaitTitleMenu() {
		await(() -> pixel(120, 279) == 0xE6194B);
		// 12 frames outlast the 10 of the beam's widening, so the next key acts on the menu.
		waitFrames(12);
	}

	/**
	 * Plays from the start to map 1: music on, "new game" (the first one asks for the theme music
	 * and plays the opening scene until the right soft key), "new game" again. Returns once the hero
	 * (blue) stands in the middle of map 1.
	 */
	protected void enterMap() {
		start();
		awaitPrompt();
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		awaitTitleMenu();
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		awaitPrompt();
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		// the opening scene, with the red "back" label
		await(() -> count(190, 295, 50, 25, 0xFF0000) > 0);
		key(KeyEvent.KEYCODE_SOFT_RIGHT);
		awaitTitleMenu();
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Blue at the centre is the hero.
		await(() -> GameMain.level == 1 && pixel(120, 150) == 0x3060FF);
	}

	/** The recorder thread: keeps the last 50 different frames that the device showed. */
	private void record() {
		int[] last = null;
		while (true) {
			// Nothing is recorded until the game has a device to draw on.
			if (DeviceManager.device != null) {
				// A new array each time, since the list keeps a reference to every stored frame.
				int[] px = new int[240 * 320];
				screen().getPixels(px, 0, 240, 0, 0, 240, 320);
				synchronized (frames) {
					// A repeated frame is not stored, so a still screen does not push older frames
					// out.
					if (last == null || !Arrays.equals(px, last)) {
						frames.add(last = px);
						// At most 50 frames; the oldest goes first.
						if (frames.size() > 50) {
							frames.remove(0);
						}
					}
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// stop() interrupts the recorder to end it.
				return;
			}
		}
	}

	/**
	 * Ends the game's thread wherever it is (it spins between frames), destroys the Activity and
	 * ends the sandbox's other threads, so that nothing of this test runs on.
	 */
	@After
	@SuppressWarnings({"deprecation", "removal"})
	public void stop() throws InterruptedException {
		// Up to 50 tries of 100 ms each, about 5 s at most.
		for (int i = 0; i < 50 && game != null && game.isAlive(); i++) {
			game.stop();
			game.join(100);
		}
		// Null when the test never called start().
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		Platform.getTimer().cancel();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only this sandbox's recorder and MessageDispatcher; the join waits for each to end.
			if (t.getContextClassLoader() == GameHarness.class.getClassLoader()
					&& (t == recorder || t.getName().equals("MessageDispatcher"))) {
				t.interrupt();
				t.join();
			}
		}
	}

	/**
	 * Runs the UI thread until the condition holds. After 30 seconds it fails and writes the screen
	 * to a file timeout-*.png in the temporary directory.
	 */
	protected static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// Stays empty if the file cannot be written; the failure still gives the frame.
				String shot = "";
				try {
					File file = File.createTempFile("timeout-", ".png");
					try (FileOutputStream out = new FileOutputStream(file)) {
						screen().compress(Bitmap.CompressFormat.PNG, 100, out);
					}
					shot = ", screen in " + file;
				} catch (IOException e) {
				}
				fail("timed out at frame " + GameMain.getFrameCount() + shot);
			}
			// Runs the UI thread's posts between checks; without it, conditions waiting on them
			// would never hold.
			shadowOf(Looper.getMainLooper()).idle();
			sleep(2);
		}
	}

	/**
	 * Waits until the game has ended n more frames, or for the time they would take where a
	 * loop waits for a key without counting frames.
	 */
	protected static void waitFrames(int n) {
		// 400 ms a frame, five times the 80 ms of a frame: waitFrames(25) gives up after 10 s, and
		// returns without failing.
		long end = System.currentTimeMillis() + n * 400L;
		for (int last = GameMain.getFrameCount(); n > 0 && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(2);
			// Several frames ended between two checks count as one; at 2 ms a check against 80 ms
			// a frame that is rare.
			if (GameMain.getFrameCount() != last) {
				last = GameMain.getFrameCount();
				n--;
			}
		}
	}

	/** Real time: Robolectric's SystemClock.sleep only moves its own clock. */
	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	protected void press(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	protected void release(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/**
	 * Waits until the game reads the keys again (once a frame, or in a loop that waits for a key;
	 * GameView counts the reads), or has ended.
	 */
	protected static void awaitKeyRead() {
		int reads = keyReads();
		// Also ends when the game thread has ended, when no more reads can come.
		await(() -> keyReads() != reads || !game.isAlive());
	}

	private static int keyReads() {
		try {
			// The field named frameCount counts the key reads.
			Field reads = GameView.class.getDeclaredField("frameCount");
			reads.setAccessible(true);
			return reads.getInt(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Holds the key down while the game reads the keys n times (n frames of walking), then lets go
	 * and waits for the game to see it up, so that the same key may be pressed again at once.
	 */
	protected void hold(int keyCode, int n) {
		press(keyCode);
		for (int i = 0; i < n; i++) {
			awaitKeyRead();
		}
		release(keyCode);
		// One more read with the key up, so a press right after is seen as new.
		awaitKeyRead();
	}

	/** A short press: one reading of the keys sees it pressed. */
	protected void key(int keyCode) {
		hold(keyCode, 1);
	}

	/** Short presses one after another, each followed by a frame. */
	protected void keys(int... keyCodes) {
		for (int code : keyCodes) {
			key(code);
			waitFrames(1);
		}
	}

	/**
	 * A tap. The game forgets the point at the end of each frame, so the finger is reported down
	 * until two frames have ended.
	 */
	protected void touch(int x, int y) {
		// From game coordinates to the view's pixels: with a view 480 wide, x 120 becomes 240.
		float vx = x * DisplayManager.canvasView.getWidth() / 240f;
		float vy = y * DisplayManager.canvasView.getHeight() / 320f;
		// 800 ms is about 10 frames at 80 ms.
		long end = System.currentTimeMillis() + 800;
		for (int last = GameMain.getFrameCount(), n = 2; n > 0 && System.currentTimeMillis() < end; ) {
			// Down again every 10 ms, so the point is there again after the game forgets it at a
			// frame's end.
			touchEvent(MotionEvent.ACTION_DOWN, vx, vy);
			sleep(10);
			if (GameMain.getFrameCount() != last) {
				last = GameMain.getFrameCount();
				n--;
			}
		}
		touchEvent(MotionEvent.ACTION_UP, vx, vy);
	}

	private static void touchEvent(int action, float x, float y) {
		// Robolectric's clock, which the event times follow.
		long t = SystemClock.uptimeMillis();
		DisplayManager.canvasView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** The last frame flushed to the device. */
	protected static Bitmap screen() {
		Bitmap shot = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
		DeviceManager.device.drawFront(new Canvas(shot), new Rect(0, 0, 240, 320));
		return shot;
	}

	protected static int pixel(int x, int y) {
		// Drops the alpha byte, leaving 0xRRGGBB.
		return screen().getPixel(x, y) & 0xFFFFFF;
	}

	/**
	 * How many pixels of the last frame in the rectangle are near the colour (each channel within
	 * 48, so that smoothed text counts).
	 */
	protected static int count(int x, int y, int w, int h, int rgb) {
		int[] px = new int[w * h];
		// The rectangle must lie within 240x320, or getPixels throws IllegalArgumentException.
		screen().getPixels(px, 0, w, x, y, w, h);
		int n = 0;
		for (int c : px) {
			boolean near = true;
			for (int shift = 0; shift < 24; shift += 8) {
				// With white, a channel of 0xCF (48 off) counts and 0xCE (49 off) does not; all
				// three channels must be near.
				near &= Math.abs((c >> shift & 0xFF) - (rgb >> shift & 0xFF)) <= 48;
			}
			n += near ? 1 : 0;
		}
		return n;
	}

	protected boolean seen(int x, int y, int rgb) {
		synchronized (frames) {
			for (int[] px : frames) {
				// Exact colour, unlike count(); rows are 240 wide.
				if ((px[y * 240 + x] & 0xFFFFFF) == rgb) {
					return true;
				}
			}
		}
		return false;
	}

	/** The count paired with the id in an inventory's id and count lists, 0 if it is not there. */
	static int held(short[] ids, short[] counts, int id) {
		// The first matching id wins; the count list must be at least as long as the id list.
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id) {
				return counts[i];
			}
		}
		return 0;
	}

	/** The images loaded so far (Image logs each name) that the resources lack. */
	protected static List<String> missingImages() {
		List<String> missing = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CreateImage")) {
			// the other entries tell how an image was made: "From stream.", "width:..."
			if (!item.msg.contains(" ") && !item.msg.contains(":") && MIDPHelper.getResourceAsStream(null, item.msg) == null) {
				missing.add(item.msg);
			}
		}
		return missing;
	}
}

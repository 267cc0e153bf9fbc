package org.briviro.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;

import com.app.display.Display;
import com.app.display.MidpCanvas;

import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the Activity with an empty MIDlet and runs test code on the MIDlet's thread. */
public final class MidletHarness {
	public static class EmptyMIDlet extends MIDlet {
		@Override
		public void startApp() {
		}

		@Override
		public void pauseApp() {
		}

		@Override
		public void destroyApp(boolean unconditional) {
		}
	}

	private MidletHarness() {
	}

	/** Starts the Activity; the app properties are MIDlet-1 plus the given key/value pairs. */
	public static ActivityController<Platform> start(String... pairs) {
		ApplicationManager.properties = new Properties();
		ApplicationManager.properties.setProperty("MIDlet-1", "Test,/icon.png," + EmptyMIDlet.class.getName());
		for (int i = 0; i < pairs.length; i += 2) {
			ApplicationManager.properties.setProperty(pairs[i], pairs[i + 1]);
		}
		ActivityController<Platform> controller = Robolectric.buildActivity(Platform.class).setup();
		if (pairs.length == 0) {
			await(ApplicationManager::isActive);
		}
		return controller;
	}

	/** Destroys the Activity; the next start reads the app properties afresh. */
	public static void stop(ActivityController<Platform> controller) {
		controller.pause().stop().destroy();
		ApplicationManager.properties = null;
	}

	/** A rule: the Activity with an empty MIDlet around each test. */
	public static final class Started extends ExternalResource {
		public ActivityController<Platform> controller;

		@Override
		protected void before() {
			controller = start();
		}

		@Override
		protected void after() {
			stop(controller);
		}
	}

	/** Runs the UI thread until the condition holds. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			// the UI thread's clock moves no faster than real time, so its timeouts don't run out
			// while the MIDlet's thread is still busy
			SystemClock.sleep(5);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the code as a serial call on the MIDlet's thread and waits for it to end. */
	public static void onMidlet(Runnable code) {
		final boolean[] done = new boolean[1];
		final RuntimeException[] failure = new RuntimeException[1];
		Display.instance.callSerially(() -> {
			try {
				code.run();
			} catch (RuntimeException | AssertionError e) {
				failure[0] = e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
			}
			done[0] = true;
		});
		await(() -> done[0]);
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	/** Makes the canvas current on the MIDlet's thread and returns the screen it painted. */
	public static Bitmap show(MidpCanvas canvas) {
		onMidlet(() -> Display.instance.setCurrent(canvas));
		await(() -> Display.instance.getCurrent() == canvas);
		return screen();
	}

	/** The last flushed device screen, pixel for pixel. */
	public static Bitmap screen() {
		// a serial call runs after the paint and flush in progress
		onMidlet(() -> {
		});
		Bitmap shot = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
		DeviceManager.device.drawFront(new Canvas(shot), new Rect(0, 0, 240, 320));
		return shot;
	}
}

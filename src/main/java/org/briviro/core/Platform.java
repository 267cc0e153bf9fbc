package org.briviro.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.app.display.Display;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;

import javax.microedition.enhance.MIDPHelper;

import org.briviro.plugin.device.MIDPDevice;
import org.briviro.plugin.feature.SplashScreen;

/**
 * The launcher Activity and the runtime's access to its host. It creates the device, the canvas
 * view and the splash feature, registers the MIDlet start and sends the start message 47872.
 * Keys, the options menu, the lifecycle and activity results are handed on to the runtime.
 */
public class Platform extends Activity {
	public static final String LOG_TAG = "Platform";

	/**
	 * Null until onCreate runs.
	 */
	private static Activity activity;
	private static Handler handler;
	private static final Timer timer = new Timer(LOG_TAG, true);

	private SplashScreen splash;

	public static Activity getActivity() {
		return activity;
	}

	/**
	 * A handler on the UI thread; every change to the views is posted here.
	 */
	public static Handler getHandler() {
		return handler;
	}

	public static Timer getTimer() {
		return timer;
	}

	/**
	 * Runs the view change on the UI thread and returns once it has run, so that what it changes
	 * reads back at once: on the UI thread it runs there and then; from another thread it is
	 * posted, and the caller waits for it.
	 */
	public static void runAndWait(final Runnable change) {
		// On the UI thread, a post followed by a wait would never return, because the post runs
		// only after this call ends.
		if (Looper.myLooper() == handler.getLooper()) {
			change.run();
			return;
		}
		final CountDownLatch ran = new CountDownLatch(1);
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					change.run();
				} finally {
					// In finally, so a change that throws still releases the waiter; the exception
					// itself is raised on the UI thread.
					ran.countDown();
				}
			}
		});
		try {
			ran.await();
		} catch (InterruptedException e) {
			// an interrupt ends the wait early
		}
	}

	public static InputStream openStream(String name) throws IOException {
		InputStream in = MIDPHelper.getResourceAsStream(Platform.class, name);
		if (in == null) {
			throw new FileNotFoundException(name);
		}
		return in;
	}

	public static InputMethodManager getInputMethodManager() {
		return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * The host has no backlight to flash; the request is only logged.
	 */
	public static void flashBacklight(int duration) {
		Log.d(LOG_TAG, "flashBacklight " + duration);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// Set before the views and the start message, since both post to it.
		handler = new Handler(getMainLooper());
		// The MIDlet sees a fixed 240 x 320 screen whatever the view size; CanvasView scales
		// between the two.
		DeviceManager.device = new MIDPDevice(240, 320);
		// Created after the device, because the view's onDraw and onTouchEvent read
		// DeviceManager.device.
		DisplayManager.canvasView = new DisplayManager.CanvasView(this);
		setContentView(DisplayManager.canvasView);
		// the splash feature, when the app properties name its logos; it sees 47872 first
		if (ApplicationManager.getAppProperty("LOGO") != null) {
			splash = new SplashScreen();
			splash.onCreate("LOGO=" + ApplicationManager.getAppProperty("LOGO")
					+ "\nDURATION=" + ApplicationManager.getAppProperty("DURATION")
					+ (ApplicationManager.getAppProperty("BACKGROUND") != null
							? "\nBACKGROUND=" + ApplicationManager.getAppProperty("BACKGROUND") : ""));
		}
		MessageDispatcher.addHandler(ApplicationManager.handler);
		// Sent after the handler is added, since a message that no handler takes is dropped.
		Core.sendMessage(47872);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Calls pauseApp on the UI thread, under the ApplicationManager lock.
		ApplicationManager.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ApplicationManager.resume();
	}

	@Override
	protected void onDestroy() {
		if (splash != null) {
			splash.onDestroy();
		}
		ApplicationManager.destroy();
		// Removed so that a start message still queued creates no MIDlet once this Activity is
		// gone.
		MessageDispatcher.removeHandler(ApplicationManager.handler);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handlers of 47880 get an Object[] as obj: int[] {requestCode, resultCode}, then the
		// Intent, which may be null.
		MessageDispatcher.dispatch(47880, new Object[] { new int[] { requestCode, resultCode }, data });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int key = DeviceManager.device.toMidpKey(keyCode);
		// Keys with no MIDP code go on to Android. Mapped keys, Back included, never reach it, so
		// Back does not close the Activity.
		if (key == 0) {
			return super.onKeyDown(keyCode, event);
		}
		// A held key sends events with a repeat count above 0, so only the first event counts as a
		// press.
		if (event.getRepeatCount() > 0) {
			Display.instance.keyRepeated(key);
		} else {
			Display.instance.keyPressed(key);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int key = DeviceManager.device.toMidpKey(keyCode);
		if (key == 0) {
			return super.onKeyUp(keyCode, event);
		}
		Display.instance.keyReleased(key);
		return true;
	}

	/**
	 * The menu lists the commands on show. Their ids (priorities) may repeat, so each item's id is
	 * its index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilt each time before the menu opens, because the commands may have changed since the
		// last time.
		menu.clear();
		for (int i = 0; i < CommandManager.size(); i++) {
			menu.add(Menu.NONE, i, i, CommandManager.get(i).getLabel());
		}
		// With no commands this returns false, and no menu opens.
		return menu.size() > 0;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The list may have shrunk since the menu was built, so an id past its end is left to
		// Android.
		if (item.getItemId() < CommandManager.size()) {
			CommandManager.get(item.getItemId()).fire();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

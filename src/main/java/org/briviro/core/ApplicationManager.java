package org.briviro.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import com.app.display.Display;
import com.app.display.Displayable;

import javax.microedition.enhance.MIDPHelper;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet's life: created and started by message 47872 from the class the app properties name
 * (MIDlet-1: title,icon,class), then paused, resumed and destroyed with the Activity.
 */
public final class ApplicationManager {
	public static final String LOG_TAG = "ApplicationManager";

	/** The app properties, read from /app.jad on first use. */
	static Properties properties;

	private static MIDlet midlet;
	private static boolean paused;
	/**
	 * Volatile because isActive reads it without the lock while the lifecycle methods write it
	 * under the lock.
	 */
	private static volatile boolean active;

	static final MessageDispatcher.MessageHandler handler = new MessageDispatcher.MessageHandler() {
		@Override
		public boolean handleMessage(Message msg) {
			// 47872 is the start message Platform.onCreate sends; any other message is left for
			// later handlers.
			if (msg.what == 47872) {
				start();
				return true;
			}
			return false;
		}
	};

	private ApplicationManager() {
	}

	public static boolean isActive() {
		return active;
	}

	/**
	 * Creates the MIDlet and calls its startApp. A start message that arrives while a MIDlet runs
	 * is ignored. The MIDlet's code runs outside the lock, so that the Activity's pause and resume
	 * on the UI thread don't wait for it while it waits for the UI thread.
	 */
	static void start() {
		if (midlet != null) {
			return;
		}
		String entry = getAppProperty("MIDlet-1");
		if (entry == null) {
			Log.e(LOG_TAG, "No MIDlet-1 in the app properties.");
			return;
		}
		// The class is the text after the last comma: "Game,/i.png,com.x.Main" gives "com.x.Main".
		// With no comma, the whole entry is taken.
		String className = entry.substring(entry.lastIndexOf(',') + 1).trim();
		MIDlet started;
		try {
			// The class needs a no-argument constructor. On failure the error is logged and no
			// MIDlet is set, so a later start message tries again.
			started = (MIDlet) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			Log.e(LOG_TAG, "Cannot create the MIDlet " + className + ": " + e);
			return;
		}
		synchronized (ApplicationManager.class) {
			midlet = started;
			active = true;
		}
		started.startApp();
	}

	/**
	 * The screen on show loses the display, then the MIDlet is paused.
	 */
	static synchronized void pause() {
		// Only the first pause of a running MIDlet counts; a second onPause does nothing.
		if (midlet != null && !paused) {
			paused = true;
			active = false;
			Displayable current = Display.instance.getCurrent();
			if (current != null) {
				current.hideNotify();
			}
			midlet.pauseApp();
		}
	}

	/**
	 * Restarts a paused MIDlet, gives the display back to the screen on show, and asks for a
	 * repaint, since the screen may have been covered.
	 */
	static synchronized void resume() {
		if (midlet != null && paused) {
			paused = false;
			active = true;
			// startApp runs again on every resume, on the calling thread and holding the lock, so
			// it must not wait for the UI thread.
			midlet.startApp();
			Displayable current = Display.instance.getCurrent();
			if (current != null) {
				current.showNotify();
			}
		}
		// The repaint message 40965 is sent even when nothing was paused, so the first onResume
		// also repaints.
		MessageDispatcher.sendEmptyMessage(40965);
	}

	static synchronized void destroy() {
		if (midlet != null) {
			MIDlet destroyed = midlet;
			// Cleared before destroyApp, so a pause or resume waiting for this lock finds no
			// MIDlet afterwards.
			midlet = null;
			paused = false;
			active = false;
			destroyed.destroyApp(true);
		}
	}

	/**
	 * The MIDlet has ended itself: it gets no destroyApp, and the Activity finishes.
	 */
	public static void notifyDestroyed() {
		synchronized (ApplicationManager.class) {
			midlet = null;
			paused = false;
			active = false;
		}
		// Posted, so finish runs on the UI thread and the calling thread does not wait for it.
		Platform.getHandler().post(new Runnable() {
			@Override
			public void run() {
				Platform.getActivity().finish();
			}
		});
	}

	public static String getAppProperty(String key) {
		// Read once. A missing or unreadable file leaves empty properties, so every key then gives
		// null and the file is not read again.
		if (properties == null) {
			Properties read = new Properties();
			InputStream in = MIDPHelper.getResourceAsStream(ApplicationManager.class, "/app.jad");
			if (in != null) {
				try {
					// Read through a UTF-8 Reader; Properties.load on a plain stream would read
					// ISO-8859-1 and garble other characters.
					read.load(new InputStreamReader(in, "UTF-8"));
					in.close();
				} catch (IOException e) {
					Log.e(LOG_TAG, "Cannot read the app properties: " + e);
				}
			}
			properties = read;
		}
		return properties.getProperty(key);
	}

	/**
	 * Hands the address to Android. The MIDlet keeps running, so the answer is always false.
	 */
	public static boolean platformRequest(String url) throws com.a.a.c.ConnectionNotFoundException {
		try {
			Platform.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			throw new com.a.a.c.ConnectionNotFoundException(url);
		}
		return false;
	}
}

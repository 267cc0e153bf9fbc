package javax.microedition.midlet;

import org.briviro.core.ApplicationManager;

/**
 * The base of every MIDlet: startApp, pauseApp and destroyApp are called by the runtime.
 */
public abstract class MIDlet {
	public abstract void startApp();

	public abstract void pauseApp();

	public abstract void destroyApp(boolean unconditional);

	/**
	 * Clears the runtime's MIDlet without calling destroyApp, then finishes the Activity.
	 */
	public final void notifyDestroyed() {
		ApplicationManager.notifyDestroyed();
	}

	public final String getAppProperty(String key) {
		return ApplicationManager.getAppProperty(key);
	}

	/**
	 * Throws ConnectionNotFoundException when no Android activity can open the address.
	 */
	public final boolean platformRequest(String url) throws com.a.a.c.ConnectionNotFoundException {
		return ApplicationManager.platformRequest(url);
	}
}

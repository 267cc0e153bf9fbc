package javax.microedition.midlet;

import org.briviro.core.ApplicationManager;

/**
 * The base of every MIDlet: Y() is startApp, Z() pauseApp and i(boolean) destroyApp, called by
 * the runtime; is() is notifyDestroyed, bo(String) getAppProperty and bp(String) platformRequest.
 */
public abstract class MIDlet {
	public abstract void Y();

	public abstract void Z();

	public abstract void i(boolean unconditional);

	public final void is() {
		ApplicationManager.notifyDestroyed();
	}

	public final String bo(String key) {
		return ApplicationManager.getAppProperty(key);
	}

	public final boolean bp(String url) throws com.a.a.c.ConnectionNotFoundException {
		return ApplicationManager.platformRequest(url);
	}
}

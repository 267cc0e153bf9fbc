package unnamed;

import com.app.display.Display;
import com.app.display.Displayable;

import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet{

	private static GameMIDlet instance;
	private GameMain runner = null;
	private Thread thread;

	public GameMIDlet(){
		instance = this;
	}

	@Override
	public void startApp(){
		// Starting again while a runner exists does nothing, so only one game thread is ever
		// started.
		if(runner == null){
		    runner = GameMain.getInstance();
		    GameMIDlet.getDisplay().setCurrent(GameView.getInstance());
		    thread = new Thread(runner);
		    thread.start();
		}
	}

	@Override
	public void destroyApp(boolean unconditional){
	    GameMIDlet.getDisplay().setCurrent((Displayable) null);
	    // the game's thread ends at its next wait (GameMain.sleepMillis), wherever it is
	    thread.interrupt();
	    runner = null;
	    notifyDestroyed();
	}

	@Override
	public void pauseApp(){
	}

	/**
	 * Destroys the game around the path request when the given flag or the request's result is
	 * true.
	 */
	public static void reload(String path, boolean wasSuccess){
		if(wasSuccess){
			GameMain.destroy();
		}
		try {
			wasSuccess = getInstance().platformRequest(path);
		} catch (com.a.a.c.ConnectionNotFoundException ex) {
			// the previous flag is kept when the request fails
		}
		if(wasSuccess){
			GameMain.destroy();
		}
	}
	
	/**
	 * True only when the property exists, is non-blank and equals base after both are trimmed.
	 */
	public static boolean isPropertyEqual(String key, String base){
		String value = getProperty(key);
		if(value != null ){
			value = value.trim();
			if(!value.equals("")){
				base = base.trim();
				if(value.equals(base)){
					return true;
				}
			}
		}
		return false;
	}
	
	public static GameMIDlet getInstance(){
		return instance;
	}
	
	public static Display getDisplay(){
		return Display.attach(instance);
	}
	
	/**
	 * The end of a game thread destroys only the MIDlet that started it, not a newer one.
	 */
	public static void destroyInstance(){
		if(instance.thread != Thread.currentThread()){
			return;
		}
		instance.destroyApp(true);
		instance = null;
	}

	public static String getProperty(String key){
		return getInstance().getAppProperty(key);
	}
}

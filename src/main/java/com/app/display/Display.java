package com.app.display;

import android.content.DialogInterface;
import android.os.Message;
import android.util.Log;

import com.ui.layer.GameCanvas;

import javax.microedition.midlet.MIDlet;

import org.briviro.core.ApplicationManager;
import org.briviro.core.DeviceManager;
import org.briviro.core.MessageDispatcher;
import org.briviro.core.Platform;
import org.briviro.core.ViewManager;
import org.briviro.plugin.device.MIDPDevice;

/**
 * The single display object. It routes key and pointer input, repaints and serial calls to the
 * current displayable, and its constructor registers it with the message dispatcher.
 */
public final class Display implements MessageDispatcher.MessageHandler {
	public static final String LOG_TAG = "Display";
	
	private static MIDlet midlet = null;
	
	private volatile boolean repaintReady = true;
	private volatile static int repaintCount = 0;
	/**
	 * The pattern of every serial call's message; each call queues a copy that carries its own
	 * runnable.
	 */
	private Message callSeriallyMessage = MessageDispatcher.obtainMessage(44035, null, 0, -13295);

	private Display() {
		MessageDispatcher.addHandler(this);
	}

	/**
	 * Returns the shared display, remembering the given MIDlet if it is not null.
	 */
	public static Display attach(MIDlet midlet) {
		if (midlet != null) {
			Display.midlet = midlet;
		}
		// Always the same instance, whatever MIDlet is passed.
		return Display.instance;
	}

	
	private static final MIDPDevice getDevice() {
		return DeviceManager.device;
	}

	
	private static Displayable currentDisplayable = null;

	private boolean isCanvasMode() {
		return currentDisplayable != null
				&& (currentDisplayable.getType() == Displayable.CANVAS || currentDisplayable
						.getType() == Displayable.GAMECANVAS);
	}

	/**
	 * Handles repaint requests, current displayable changes and serial calls.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// 44287: flush graphics, 40965: repaint later
		if ((msg.what == 44287 || msg.what == 40965)
				&& isCanvasMode()) {
			// A repaint message that arrives during a paint does not paint. It only lowers
			// repaintCount so that repaint may queue another message.
			if (repaintReady) {
				Log.d(LOG_TAG, "Repaint later now.");
				paintCanvas((MidpCanvas) currentDisplayable);
			} else {
				if(repaintCount > 0)
					--repaintCount;
				Log.d(LOG_TAG, "Still not ready for repaint. Try later for " + repaintCount);
			}
		} else if (msg.what == 23041) {
			// the current displayable was set; a view of another kind, such as a splash logo,
			// leaves none current, so the next displayable is put on the Activity
			currentDisplayable = msg.obj instanceof Displayable ? (Displayable) msg.obj : null;
			if (currentDisplayable != null) {
				currentDisplayable.display = this;
				// While switching is set, releases, repeats and drags are ignored until a new
				// press arrives. A key or pointer held across the change then cannot deliver only
				// its release to the new screen.
				switching = true;
				if (currentDisplayable.getType() == Displayable.CANVAS)
					repaint((MidpCanvas) currentDisplayable);
			}
		} else if (msg.what == 44034) {
			// a command was fired by its button or by fire()
			dispatchCommand((Command) msg.obj);
		} else if (msg.what == 44035) {
			Log.d(LOG_TAG, "MIDP_DISPLAY_CALL_SERIALLY");
			if (msg.obj != null)
				((Runnable) msg.obj).run();
			// Only the serial-call message is consumed. The others return false, so other handlers
			// still receive them.
			return true;
		}
		return false;
	}

	private final void paintCanvas(MidpCanvas currentCanvas) {
		// Clearing the flag first makes repaint calls made during paint queue a message instead of
		// painting recursively. An exception from paint is logged and the frame is still flushed.
		repaintReady = false;
		try {
			currentCanvas.paint(getDevice().getGraphics());
		} catch (Exception e) {
			Log.w(LOG_TAG, "Exception in paint!" + e);
			e.printStackTrace();
		}
		flushScreen();
		repaintReady = true;
	}

	public final void draw(Graphics graphics) {
		if (isCanvasMode()) {
			((MidpCanvas) currentDisplayable).paint(graphics);
		}
	}

	public final void flushScreen() {
		getDevice().flushGraphics();
	}

	public final void yieldThread() {
		Thread.yield();
	}
	
	private boolean switching;
	
	private final boolean isAppActive() {
		return ApplicationManager.isActive();
	}
	
	public final void keyPressed(final int keyCode) {
		// A fresh press ends the switching state started when a displayable was set.
		if (switching) {
			switching = false;
		}
		if (currentDisplayable != null && isAppActive()) {
			// the two soft keys trigger the first two commands
			if (!currentDisplayable.getCommands().isEmpty()) {
				// Commands are kept sorted by ascending priority. Soft key 1 fires the first
				// command; soft key 2 fires the second only when there are at least two.
				if (keyCode == getDevice().getSoftKeyCode(1)) {
					dispatchCommand(currentDisplayable
							.getCommands().get(0));
				} else if (currentDisplayable.getCommands().size() > 1
						&& keyCode == getDevice().getSoftKeyCode(2)) {
					dispatchCommand(currentDisplayable
							.getCommands().get(1));
				}
			}

			if (currentDisplayable.getType() == Displayable.GAMECANVAS) {
				((GameCanvas) currentDisplayable).updateKeyState(0,
						keyCode);
			}
			currentDisplayable.keyPressed(keyCode);
		}
	}

	public final void keyReleased(int keyCode) {
		if (switching) {
			return;
		}
		if (currentDisplayable != null && isAppActive()) {
			currentDisplayable.keyReleased(keyCode);
		}
	}

	public final void keyRepeated(int keyCode) {
		if (switching) {
			return;
		}
		if (currentDisplayable != null && isAppActive()) {
			if (currentDisplayable.getType() == Displayable.GAMECANVAS) {
				((GameCanvas) currentDisplayable).updateKeyState(1,
						keyCode);
			}
			currentDisplayable.keyRepeated(keyCode);
		}
	}

	public synchronized final void pointerPressed(int x, int y) {
		if (switching) {
			switching = false;
		}
		if (currentDisplayable != null && isAppActive()) {
			// Exceptions from the displayable's pointer handlers are discarded.
			try{
				currentDisplayable.pointerPressed(x, y);
			} catch(Exception e){
			}
		}
	}

	public synchronized final void pointerReleased(int x, int y) {

		if (switching) {
			return;
		}
		if (currentDisplayable != null && isAppActive()) {
			try{
				currentDisplayable.pointerReleased(x, y);
			} catch(Exception e){
			}
		}
	}
	
	public synchronized final void pointerDragged(int x, int y) {

		if (switching) {
			return;
		}
		if (currentDisplayable != null && isAppActive()) {
			try{
				currentDisplayable.pointerDragged(x, y);
			} catch(Exception e){
			}
		}
	}

	/**
	 * Unlike the other pointer events, this ignores the switching state and whether the
	 * application is active.
	 */
	public void pointerMoved(int x, int y) {
		if(currentDisplayable != null)
			currentDisplayable.pointerMoved(x, y);
	}

	public boolean supportsColor() {
		return DeviceManager.device.getBooleanProperty("isColor", true);
	}

	public int getColorCount() {
		return DeviceManager.device.getIntProperty("colorCount", 0xffff);
	}

	public int getAlphaLevelCount() {
		return DeviceManager.device.getIntProperty("alphaLevelCount", 0xff);
	}
	
	public int toInt(boolean b) {
		return b ? 1 : 0;
	}

	public boolean flashBacklight(int duration) {
		Platform.flashBacklight(duration);
		return true;
	}
	
	public static final int LIST_ELEMENT = 1;
	public static final int CHOICE_GROUP_ELEMENT = 2;
	public static final int ALERT = 3;

	public static final int COLOR_BACKGROUND = 0;
	public static final int COLOR_FOREGROUND = 1;
	public static final int COLOR_HIGHLIGHTED_BACKGROUND = 2;
	public static final int COLOR_HIGHLIGHTED_FOREGROUND = 3;
	public static final int COLOR_BORDER = 4;
	public static final int COLOR_HIGHLIGHTED_BORDER = 5;

	/**
	 * The colors are fixed. Unknown names give 0.
	 */
	public int getColor(int name) {
		if (name == COLOR_BACKGROUND)
			return 0xffffff;
		if (name == COLOR_FOREGROUND)
			return 0x0;
		if (name == COLOR_HIGHLIGHTED_BACKGROUND)
			return 0x0;
		if (name == COLOR_HIGHLIGHTED_FOREGROUND)
			return 0xffffff;
		if (name == COLOR_BORDER)
			return 0x0;
		if (name == COLOR_HIGHLIGHTED_BORDER)
			return 0xffffff;
		return 0;
	}

	/**
	 * Always false, whatever getAlphaLevelCount reports.
	 */
	public boolean supportsAlpha(int alphaLevels) {
		return false;
	}

	public int getBestImageWidth(int imageType) {
		return DeviceManager.device.getIntProperty("BestImageWidth", 15);

	}

	public int getBestImageHeight(int imageType) {
		return DeviceManager.device.getIntProperty("BestImageHeight", 15);

	}

	public void repaint(MidpCanvas canvas) {
		if (isCanvasMode() && canvas == currentDisplayable) {
			// while a paint is running, queue at most a couple of repaints
			if (repaintReady) {
				// With no paint running, paint at once and reset the counter. During a paint,
				// repaintCount 0 or 1 sends a message and 2 drops the request, so at most two
				// repaint messages are sent per paint.
				repaintCount =0;
				paintCanvas(canvas);
			} else if (repaintCount <= 1){
				sendRepaint(canvas);
				++repaintCount;
			}
		} else{
			Log.d(LOG_TAG, "Not a valid canvas. Skip repaint.");
		}
	}

	private final void sendRepaint(MidpCanvas canvas) {
		MessageDispatcher.sendEmptyMessage(44287);
	}

	/**
	 * Created during class initialization, so the handler is registered the first time Display is
	 * used.
	 */
	public static final Display instance = new Display();

	/**
	 * The alert shown as a dialog, if any. It never becomes the current displayable.
	 */
	private Alert currentAlert = null;

	private void showAlert(final Alert alert) {
		// The alert's command buttons are added to its view on show.
		if (currentAlert != null) {
			currentAlert.hideNotify();
		}
		currentAlert = alert;
		alert.showNotify();
		// A timeout of 0 or below is replaced by the alert's duration before the dialog is
		// scheduled for dismissal.
		int timeout = alert.getTimeout();
		// A one-button dialog is used when the alert has no commands but does have a listener, or
		// stays until dismissed. The button closes it and reports Alert.okCommand to the listener,
		// if there is one. Otherwise the alert's own view is shown.
		if (alert.getCommands().isEmpty() && (alert.getCommandListener() != null || timeout == Alert.FOREVER)) {
			ViewManager.showMessageDialog(alert.getTitle(), alert.getString(), "关闭",
					alert.getCommandListener() == null ? null : new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alert.getCommandListener().commandAction(Alert.okCommand, alert);
						}
					});
		} else {
			ViewManager.showViewDialog(alert.getTitle(), null, alert.getView(), false, null);
		}
		// -2 means the alert stays until dismissed
		if (timeout != Alert.FOREVER) {
			if (timeout <= 0) {
				timeout = alert.getDuration();
			}
			ViewManager.dismissDialogAfter(timeout);
		}
	}

	public void setCurrent(final Displayable next) {
		// Any displayable but an alert takes the alert on show down, even the one already current.
		if (next != null && next.getType() != Displayable.ALERT && currentAlert != null) {
			ViewManager.dismissDialog();
			currentAlert.hideNotify();
			currentAlert = null;
		}
		// A null displayable, or the one already current, is ignored.
		if(next != currentDisplayable && next!= null){
			if (next.getType() != Displayable.ALERT) {
				if (currentDisplayable != null && currentDisplayable.isShown()) {
					currentDisplayable.display = null;
				}
				
				// Canvas-to-canvas switch: hide the old canvas, swap the view, make the new one
				// current, show it, then dispatch 23041 so the handler binds the display and
				// repaints a plain canvas.
				if (currentDisplayable != null
						&& (currentDisplayable.getType() == Displayable.CANVAS || currentDisplayable.getType() == Displayable.GAMECANVAS) 
						&& (next.getType() == Displayable.CANVAS || next.getType() == Displayable.GAMECANVAS)
						) {
					//fast switch
					currentDisplayable.hideNotify();
					
					currentDisplayable.display = this;
					
					ViewManager.switchView(next);
					
					currentDisplayable = next;
					currentDisplayable.showNotify();
					
					MessageDispatcher.dispatch(23041, next);
					
					Log.d(LOG_TAG, "Fast switch canvas end.");
				}else{
				
					// currentDisplayable is not changed here; it changes when message 23041 is
					// handled.
					ViewManager.showView(next);
				}
			} else {
				// An alert is shown as a dialog and never becomes current through this path.
				showAlert((Alert) next);
			}
		}
	}

	public void setCurrentAlert(final Alert alert, Displayable prev) {
		// prev is made current first, so the alert dialog appears over it.
		setCurrent(prev);
		showAlert(alert);
	}

	public void dispatchCommand(Command com) {
		// A command of the alert on show goes to the alert's listener, any other to the current
		// displayable's. A displayable without a listener ignores it.
		Displayable target = currentAlert != null && currentAlert.getCommands().contains(com)
				? currentAlert : currentDisplayable;
		if (target != null && target.getCommandListener() != null) {
			target.getCommandListener().commandAction(com, target);
		}
	}

	public Displayable getCurrent() {
		return currentDisplayable;
	}

	public final void callSerially(final Runnable r) {
		postRunnable(r);
	}

	/**
	 * Queues the runnable for serial execution, after those already pending.
	 */
	private final void postRunnable(final Runnable r) {
		Message msg = Message.obtain(callSeriallyMessage);
		msg.obj = r;
		MessageDispatcher.enqueue(msg);
	}

	public void setCurrentItem(Item nextItem) {
		setCurrent(nextItem.getOwner());
	}
}

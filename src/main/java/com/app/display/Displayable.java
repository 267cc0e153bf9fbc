/*
 * Holds the state shared by every screen that can be made current: a kind code from getType, a
 * title, a ticker, a command listener and a list of commands kept in priority order. showNotify
 * and hideNotify attach or detach every command through CommandManager on each call. They run the
 * onShow or onHide hook only when visibility actually flips, so subclasses do their own show and
 * hide work in those hooks. Changing the commands of a visible displayable posts a hide-then-show
 * pair to the platform handler, which rebuilds the attachments. Width and height are read from the
 * device once, on first request.
 */
package com.app.display;

import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.briviro.core.CommandManager;
import org.briviro.core.DeviceManager;
import org.briviro.core.Platform;
import org.briviro.core.ViewManager;

public abstract class Displayable implements ViewManager.ManagedView {
	public static final int CANVAS = 0;
	public static final int GAMECANVAS = 1;
	public static final int FORM = 2;
	public static final int LIST = 3;
	public static final int TEXTBOX = 4;
	public static final int ALERT = 5;

	/**
	 * -1 means not read yet; the first getWidth or getHeight call fills both from the device, and
	 * later calls reuse those values.
	 */
	private int width = -1, height = -1;
	protected Display display = null;

	private CommandListener commandListener = null;

	private ArrayList<Command> commands = new ArrayList<Command>();
	private String title;
	private Label ticker;
	private boolean isVisible;

	Displayable() {
	}

	public boolean dirty = false;

	public void setTicker(Label ticker) {
		this.ticker = ticker;
	}

	public void setCommandListener(CommandListener listener) {
		commandListener = listener;
	}

	public void addCommand(final Command com) {
		Log.d(Displayable.class.getSimpleName(), com.getLabel()
				+ " has added.");
		boolean added = false;
		int p = com.getPriority();
		// Inserts before the first command whose priority number is equal or greater, so lower
		// numbers come first and a newcomer goes ahead of earlier commands of equal priority. With
		// priorities [1, 3], adding a 3 gives [1, new 3, old 3]; adding a 5 matches nothing and is
		// appended.
		for (int i = 0; i < commands.size(); i++) {
			if (p <= (commands.get(i)).getPriority()) {
				commands.add(i, com);
				added = true;
				break;
			}
		}
		if (!added) {
			commands.add(com);
		}
		notifyChanged();
	}

	private void notifyChanged() {
		// A hidden displayable needs no refresh, because its commands are attached on the next
		// showNotify anyway.
		if (isVisible) {
			Platform.getHandler().post(new Runnable() {
				@Override
				public void run() {
					hideNotify();
					showNotify();
				}
			});
		}
	}

	public void removeCommand(final Command com) {
		// The hide pass of a visible displayable no longer sees the removed command, so its menu
		// entry and button go here.
		if (commands.remove(com) && isVisible) {
			Platform.getHandler().post(new Runnable() {
				@Override
				public void run() {
					CommandManager.detach(com);
					if (com.getButton().getParent() != null)
						((ViewGroup) com.getButton().getParent()).removeView(com.getButton());
				}
			});
		}
		notifyChanged();
	}

	private void updateSize() {
		width = DeviceManager.device.getWidth();
		height = DeviceManager.device.getHeight();
	}

	protected void onShow() {

	}

	protected void onHide() {

	}

	@Override
	public void showNotify() {
		// Attaching runs on every call, even when already visible; only the onShow hook is limited
		// to the hidden-to-visible change.
		for (Command c : commands) {
			CommandManager.attach(c);
		}
		if (!isVisible) {
			try {
				onShow();
				Log.d(Displayable.class.getSimpleName(), this.getClass()
						.getSimpleName()
						+ " shownotify called.");
			} catch (Exception e) {
				// An exception from the hook is logged and swallowed, and the displayable still
				// counts as visible afterwards.
				Log.w(Displayable.class.getSimpleName(), e);
			}
			isVisible = true;
		}

	}

	@Override
	public void hideNotify() {
		for (Command c : commands) {
			CommandManager.detach(c);
		}
		if (isVisible) {
			try {
				onHide();
				Log.d(Displayable.class.getSimpleName(), this.getClass()
						.getSimpleName()
						+ " hidenotify called.");
			} catch (Exception e) {
				// As in showNotify, a failing hook is logged and the displayable still becomes
				// hidden.
				Log.w(Displayable.class.getSimpleName(), e);
			}
			isVisible = false;
		}
	}

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void keyRepeated(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerMoved(int x, int y) {
	}
	
	protected void pointerReleased(int x, int y) {
	}
	
	protected void pointerDragged(int x, int y) {
	}

	/**
	 * Returns one of the kind constants above; Display uses it to tell canvases from screens and
	 * to send alerts to a dialog.
	 */
	public abstract int getType();

	public int getWidth() {
		if (width == -1) {
			updateSize();
		}
		return width;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public boolean hasTransparency() {
		return false;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getHeight() {
		if (height == -1) {
			updateSize();
		}
		return height;
	}

	public ArrayList<Command> getCommands() {
		return commands;
	}

	public Label getTicker() {
		return ticker;
	}

	public CommandListener getCommandListener() {
		return commandListener;
	}

	public boolean isShown() {
		return isVisible;
	}
}

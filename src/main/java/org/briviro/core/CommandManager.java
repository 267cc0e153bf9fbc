package org.briviro.core;

import java.util.ArrayList;

/**
 * The commands of the screen on show, offered in the Activity's options menu. Selecting one fires
 * it.
 */
public final class CommandManager {
	public interface CommandItem {
		String getLabel();

		int getId();

		void fire();
	}

	/**
	 * The list order is the menu order, and each menu item's id is its index in this list.
	 */
	private static final ArrayList<CommandItem> commands = new ArrayList<CommandItem>();

	private CommandManager() {
	}

	public static synchronized void attach(CommandItem command) {
		// A command attached twice is listed, and shown, once.
		if (!commands.contains(command)) {
			commands.add(command);
		}
	}

	public static synchronized void detach(CommandItem command) {
		commands.remove(command);
	}

	static synchronized int size() {
		return commands.size();
	}

	static synchronized CommandItem get(int index) {
		return commands.get(index);
	}
}

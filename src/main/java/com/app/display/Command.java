/*
 * Pairs a command with an Android Button that shows its short label. Both a click and fire send
 * Core message 44034 carrying this command.
 */
package com.app.display;

import android.view.View;
import android.widget.Button;

import org.briviro.core.CommandManager;
import org.briviro.core.Core;
import org.briviro.core.Platform;

public class Command implements View.OnClickListener, CommandManager.CommandItem {
	public static final int SCREEN = 1;
	public static final int BACK = 2;
	public static final int CANCEL = 3;
	public static final int OK = 4;
	public static final int HELP = 5;
	public static final int STOP = 6;
	public static final int EXIT = 7;
	public static final int ITEM = 8;

	private String label;
	private int type;
	private int priority;
	private Button button;

	public Command(String label, int commandType, int priority) {
		this(label, null, commandType, priority);
	}

	public Command(String shortLabel, String longLabel, int commandType,
			int priority) {
		this.label = shortLabel;
		this.type = commandType;
		this.priority = priority;
		// The button is made here, so Platform.getActivity must return an activity before any
		// command is built.
		button = new Button(Platform.getActivity());
		button.setText(shortLabel);
		button.setOnClickListener(this);
	}

	public int getType() {
		return type;
	}

	@Override
	public String getLabel() {
		return label;
	}

	public String getText() {
		return label;
	}

	@Override
	public int getId() {
		// The priority doubles as the id, so commands of equal priority share an id.
		return priority;
	}

	public int getPriority() {
		return priority;
	}

	public Button getButton() {
		return button;
	}

	@Override
	public void fire() {
		Core.sendMessage(Core.obtainMessage(44034, this));
	}

	@Override
	public void onClick(View v) {
		// Sends the same message as fire, so a tap and a direct fire reach Core alike.
		Core.sendMessage(Core.obtainMessage(44034,
				Command.this));
	}
}

package com.app.display;

import android.view.View;

/**
 * Base of every form item. Each subclass builds its own Android view; the Form that holds the item
 * is its owner.
 */
public abstract class Item {
	protected Command defaultCommand;
	private ItemCommandListener itemCommandListener;
	private String label;
	private int layout;
	/**
	 * Null until assigned within this package. notifyStateChanged only reaches a Form owner.
	 */
	Displayable owner;

	Item(String label) {
		this.label = label;
	}

	public abstract View getView();

	public String getLabel() {
		return label;
	}

	/**
	 * Replaces the label that getLabel returns.
	 */
	public void setTitle(String label) {
		this.label = label;
	}

	/**
	 * Stored only; nothing here reads it except getLayout.
	 */
	public void setLayout(int layout) {
		this.layout = layout;
	}

	public int getLayout() {
		return layout;
	}

	public void setCommand(Command command) {
		defaultCommand = command;
	}

	public void setItemCommandListener(ItemCommandListener listener) {
		itemCommandListener = listener;
	}

	public ItemCommandListener getItemCommandListener() {
		return itemCommandListener;
	}

	public Displayable getOwner() {
		return owner;
	}

	/**
	 * Empty hook that notifyShown runs; subclasses override it.
	 */
	protected void onShow() {
	}

	/**
	 * Empty hook that notifyHidden runs.
	 */
	protected void hideKeyboard() {
	}

	/**
	 * Tells the item listener of the owning form that this item's value has changed.
	 */
	public void notifyStateChanged() {
		// Does nothing when the owner is not a Form or the form has no item listener.
		if (owner instanceof Form && ((Form) owner).getItemListener() != null) {
			((Form) owner).getItemListener().itemChanged(this);
		}
	}

	void notifyShown() {
		onShow();
	}

	void notifyHidden() {
		hideKeyboard();
	}
}

package com.app.display;

/**
 * Receives a command fired from an item.
 */
public interface ItemCommandListener {
    /**
     * The item is passed, so one listener can tell its items apart.
     */
    public void commandAction(Command c, Item item);
}

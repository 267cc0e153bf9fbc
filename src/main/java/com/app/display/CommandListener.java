package com.app.display;

/**
 * Receives a command fired on a displayable.
 */
public interface CommandListener {
    /**
     * The displayable is passed, so one listener can tell its screens apart.
     */
    public void commandAction(Command c, Displayable d);
}

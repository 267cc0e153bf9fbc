/*
 * Checked exception that keeps its constructor argument, and toString returns only that text.
 */
package me.gall.verdandi;

public class APINotAvailableException extends Exception {

	private static final long serialVersionUID = 1L;

	private String message = "";

	public APINotAvailableException(final String message) {
		this.message = message;
	}

	public String toString() {
		return message;
	}
}

/*
 * Checked exception that keeps the given name, and toString returns only that name.
 */
package me.gall.verdandi;

public class NotSuchTargetException extends Exception {

	private static final long serialVersionUID = 2L;
	
	private String message = "";
	
	public NotSuchTargetException(String name) {
		message = name;
	}
	
	public String toString() {
		return message;
	}
}

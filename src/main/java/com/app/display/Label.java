/*
 * Holds a text string. The constructor accepts null, but setString rejects null with a
 * NullPointerException.
 */
package com.app.display;

public class Label {
	private String text;

	public Label(String str) {
		text = str;
	}

	public String getString() {
		return text;
	}

	public void setString(String str) {
		if (str == null)
			throw new NullPointerException();
		text = str;
	}

}

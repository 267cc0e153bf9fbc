/*
 * Five shared AlertType instances, told apart only by identity. The protected constructor limits
 * new kinds to this package and subclasses, and handleEvent here returns false.
 */
package com.app.display;

public class AlertType {
	public static final AlertType ALARM = new AlertType();
	public static final AlertType CONFIRMATION = new AlertType();
	public static final AlertType ERROR = new AlertType();
	public static final AlertType INFO = new AlertType();
	public static final AlertType WARNING = new AlertType();

	protected AlertType() {
	}

	public boolean handleEvent(Display display) {
		return false;
	}

}

package com.a.a.c;

import java.io.IOException;

/**
 * ConnectionNotFoundException (MIDP io): the target of a connection or platform request can't be
 * handled.
 */
public class ConnectionNotFoundException extends IOException {

	/**
	 * Carries only a message, with no cause or other detail.
	 */
	public ConnectionNotFoundException(String message) {
		super(message);
	}
}

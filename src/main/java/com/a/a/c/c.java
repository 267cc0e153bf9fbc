package com.a.a.c;

import java.io.IOException;

/**
 * ConnectionNotFoundException (MIDP io): the target of a connection or platform request can't be
 * handled.
 */
public class c extends IOException {

	public c(String message) {
		super(message);
	}
}

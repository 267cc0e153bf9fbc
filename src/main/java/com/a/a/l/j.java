package com.a.a.l;

/**
 * RecordStoreNotOpenException (MIDP rms): the store was used after it was closed.
 */
public class j extends g {

	public j(String message) {
		super(message);
	}
}

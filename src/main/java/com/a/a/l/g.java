package com.a.a.l;

/**
 * RecordStoreException (MIDP rms): a record store operation failed.
 */
public class g extends Exception {

	public g(String message) {
		super(message);
	}
}

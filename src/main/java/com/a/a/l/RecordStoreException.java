package com.a.a.l;

/**
 * RecordStoreException (MIDP rms): a record store operation failed.
 */
public class RecordStoreException extends Exception {

	/**
	 * Base of every record store failure; an I/O error arrives as text.
	 */
	public RecordStoreException(String message) {
		super(message);
	}
}

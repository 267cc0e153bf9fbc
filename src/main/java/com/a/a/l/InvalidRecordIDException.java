package com.a.a.l;

/**
 * InvalidRecordIDException (MIDP rms): no record has the given id.
 */
public class InvalidRecordIDException extends RecordStoreException {

	/**
	 * A RecordStoreException subtype, so catching the base also catches this.
	 */
	public InvalidRecordIDException(String message) {
		super(message);
	}
}

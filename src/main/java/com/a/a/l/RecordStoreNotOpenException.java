package com.a.a.l;

/**
 * RecordStoreNotOpenException (MIDP rms): the store was used after it was closed.
 */
public class RecordStoreNotOpenException extends RecordStoreException {

	/**
	 * RecordStore.checkOpen passes the store's name as the message.
	 */
	public RecordStoreNotOpenException(String message) {
		super(message);
	}
}

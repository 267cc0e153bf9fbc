package com.a.a.l;

/**
 * InvalidRecordIDException (MIDP rms): no record has the given id.
 */
public class a extends g {

	public a(String message) {
		super(message);
	}
}

package com.torlaren.config;

import android.util.Log;

/**
 * Thin logger that writes to the Android log under one tag.
 */
public class SafLogger {

	private String tag;

	private SafLogger(String tag) {
		this.tag = tag;
	}

	/**
	 * Returns a new logger on every call; loggers with the same tag write alike.
	 */
	public static SafLogger getLogger(String tag) {
		return new SafLogger(tag);
	}

	public void v(String msg) {
		Log.v(tag, msg);
	}

	public void d(String msg) {
		Log.d(tag, msg);
	}
}

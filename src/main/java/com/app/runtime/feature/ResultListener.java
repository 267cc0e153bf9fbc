package com.app.runtime.feature;

/**
 * The life cycle of a runtime feature: created with its configuration text, destroyed when the
 * runtime ends.
 */
public interface ResultListener {
	/**
	 * Starts the feature with its configuration text; onDestroy ends it.
	 */
	public void onCreate(String config);

	public String getName();

	public void onDestroy();
}

package com.app.runtime.sdk;

public final class BuildConfig {
	/** No native SAF library ships with this build. */
	public static final boolean skipNativeLibrary = true;
}

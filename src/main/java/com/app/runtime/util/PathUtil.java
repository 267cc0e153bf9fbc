package com.app.runtime.util;

public class PathUtil {
	/**
	 * Turns a path from a configuration into an absolute resource path: "logo.png" gives
	 * "/logo.png".
	 */
	public static String resolvePath(String path) {
		// Trimmed first, so " logo.png" also gives "/logo.png".
		path = path.trim();
		return path.startsWith("/") ? path : "/" + path;
	}
}

package com.app.runtime.util;

import java.util.HashMap;

/**
 * Reads a feature configuration of KEY=value pairs, one pair per line or separated by commas.
 * Values may contain ';'.
 */
public class ConfigParser {
	private final HashMap<String, String> values = new HashMap<String, String>();

	public ConfigParser(String config) {
		if (config == null) {
			return;
		}
		// Commas and newlines both split pairs, so "A=1,B=x;y" gives A as 1 and B as x;y.
		for (String pair : config.split("[,\\n]")) {
			int eq = pair.indexOf('=');
			// Skips pairs with no '=' or with '=' first. A repeated key keeps its last value.
			if (eq > 0) {
				values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
	}

	/**
	 * Returns null when the key is missing.
	 */
	public String getValue(String key) {
		return values.get(key);
	}
}

package org.briviro.core;

import org.briviro.plugin.device.MIDPDevice;

/**
 * Holds the device the runtime draws on and reads keys and properties from; the Activity sets it.
 */
public final class DeviceManager {
	/**
	 * Null until Platform.onCreate sets it; drawing, touches and keys all read it.
	 */
	public static MIDPDevice device;

	private DeviceManager() {
	}
}

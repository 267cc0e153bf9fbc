/*
 * Opens connections by name by delegating to the shared DeviceManager.device, and offers shortcuts
 * that open read-write with timeouts on and return only a stream. The stream helpers cast the
 * result to InputConnection or OutputConnection, so the connection behind the name must implement
 * the matching interface.
 */
package com.connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.briviro.core.DeviceManager;

public class Connector {
	public static final int READ = 1;
	public static final int WRITE = 2;
	/**
	 * Equals READ | WRITE, that is 1 | 2.
	 */
	public static final int READ_WRITE = 3;

	public static Connection openReadWrite(String name) {
		return Connector.openConnection(name, Connector.READ_WRITE, true);
	}

	public static DataInputStream openDataInputStream(String name) throws IOException {
		final Connection conn = openReadWrite(name);
		// A connection that does not implement InputConnection throws ClassCastException here, and
		// a null result throws NullPointerException; the connection object itself is not handed
		// back to the caller.
		return ((InputConnection)conn).openDataInputStream();
	}

	public static DataOutputStream openDataOutputStream(String name) throws IOException {
		final Connection conn = openReadWrite(name);
		return ((OutputConnection)conn).openDataOutputStream();
	}

	public static InputStream openInputStream(String name) throws IOException {
		final Connection conn = openReadWrite(name);
		return ((InputConnection)conn).openInputStream();
	}

	public static OutputStream openOutputStream(String name) throws IOException {
		final Connection conn = openReadWrite(name);
		return ((OutputConnection)conn).openOutputStream();
	}

	public static Connection openConnection(String name, int mode, boolean timeouts) {
		return DeviceManager.device.openConnection(name, mode, timeouts);
	}

	/**
	 * mode is passed through as it is; timeouts are always on.
	 */
	public static Connection openWithMode(String name, int mode) {
		return Connector.openConnection(name, mode, true);
	}
}

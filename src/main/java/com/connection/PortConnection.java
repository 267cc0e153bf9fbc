package com.connection;

/**
 * Stream connection to a remote port.
 */
public interface PortConnection extends GenericConnection {
	public int getPort();
}

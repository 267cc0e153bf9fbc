/*
 * Wraps a base connection and also reports a local address and port.
 */
package com.connection;

public interface ServerSocket extends ConnectionWrapper {
	public String getLocalAddress();
	public int getLocalPort();
}

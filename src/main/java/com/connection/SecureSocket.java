/*
 * A socket connection that also exposes SecurityInfo describing its secured session.
 */
package com.connection;

public interface SecureSocket extends SocketConnection {
	public SecurityInfo getSecurityInfo();
}

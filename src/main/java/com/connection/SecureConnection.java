/*
 * A port connection that also reports the SecurityInfo of its secured link.
 */
package com.connection;

public interface SecureConnection extends PortConnection {
	public SecurityInfo getSecurityInfo();
	@Override
	public int getPort();
}

/*
 * A datagram connection that also reports its local address and port.
 */
package com.connection;

public interface UdpConnection extends DatagramConnection {
	public String getLocalAddress();
	public int getLocalPort();
}

/*
 * Declares socket access: local and remote address and port, plus integer options read and set by
 * a byte code. The five constants here, 0 to 4, are those codes, and both option calls may throw
 * SocketException.
 */
package com.connection;

import java.net.SocketException;

public interface SocketConnection extends GenericConnection {
	
	 
	public static byte DELAY = 0;
	public static byte LINGER = 1;
	public static byte KEEPALIVE = 2;
	public static byte RCVBUF = 3;
	public static byte SNDBUF = 4;
	 
	public void setSocketOption(byte option, int value) throws SocketException;
	public int getSocketOption(byte option) throws SocketException;
	public String getLocalAddress();
	public String getAddress();
	public int getLocalPort();
	public int getPort();
}

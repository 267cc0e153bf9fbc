package com.connection;

import com.bluetooth.L2capConnectionImpl;

import java.io.IOException;

/**
 * A TCP server, socket://:port; getBaseConnection accepts the next peer.
 */
public class ServerSocketImpl implements ServerSocket {
	java.net.ServerSocket serverSocket;

	public ServerSocketImpl(String name) throws IOException {
		serverSocket = new java.net.ServerSocket(Integer.parseInt(name.substring(10)));
	}

	/**
	 * Waits for a peer and returns the connection to it. An I/O error propagates unchanged although
	 * none is declared.
	 */
	@Override
	public GenericConnection getBaseConnection() {
		try {
			// Each call blocks for a new peer and returns a new connection; earlier ones are
			// unaffected.
			return new SocketConnectionImpl(serverSocket.accept());
		} catch (IOException e) {
			throw L2capConnectionImpl.<RuntimeException>sneakyThrow(e);
		}
	}

	@Override
	public String getLocalAddress() {
		// With no host given, this is the wildcard address the server is bound to.
		return serverSocket.getInetAddress().getHostAddress();
	}

	@Override
	public int getLocalPort() {
		return serverSocket.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
	}
}

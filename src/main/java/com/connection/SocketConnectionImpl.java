package com.connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

/**
 * A TCP connection: socket://host:port as a client, or a peer accepted by ServerSocketImpl.
 */
public class SocketConnectionImpl implements SocketConnection {
	Socket socket;

	public SocketConnectionImpl(String name) throws IOException {
		this(new Socket(name.substring(9, name.lastIndexOf(':')),
				Integer.parseInt(name.substring(name.lastIndexOf(':') + 1))));
	}

	/**
	 * Package-private, so only classes in this package, such as ServerSocketImpl, can wrap an
	 * accepted socket.
	 */
	SocketConnectionImpl(Socket socket) {
		this.socket = socket;
	}

	@Override
	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return socket.getInputStream();
	}

	@Override
	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}

	/**
	 * DELAY 0 turns the small-write delay off; LINGER is in seconds, 0 for off; KEEPALIVE is 0 or
	 * 1; RCVBUF and SNDBUF are buffer sizes in bytes.
	 */
	@Override
	public void setSocketOption(byte option, int value) throws SocketException {
		switch (option) {
		case DELAY:
			socket.setTcpNoDelay(value == 0);
			break;
		case LINGER:
			// A nonzero value turns linger on for that many seconds; with 0 it is off and the
			// timeout argument plays no part.
			socket.setSoLinger(value != 0, value);
			break;
		case KEEPALIVE:
			socket.setKeepAlive(value != 0);
			break;
		case RCVBUF:
			socket.setReceiveBufferSize(value);
			break;
		case SNDBUF:
			socket.setSendBufferSize(value);
			break;
		default:
			// An unknown code fails with an unchecked exception, not a SocketException.
			throw new IllegalArgumentException("option " + option);
		}
	}

	@Override
	public int getSocketOption(byte option) throws SocketException {
		switch (option) {
		case DELAY:
			// Mirrors the setter: when TCP_NODELAY is on, the result is 0.
			return socket.getTcpNoDelay() ? 0 : 1;
		case LINGER:
			// getSoLinger returns -1 when linger is off; the clamp turns that into 0, the same
			// value the setter takes for off.
			return Math.max(socket.getSoLinger(), 0);
		case KEEPALIVE:
			return socket.getKeepAlive() ? 1 : 0;
		case RCVBUF:
			return socket.getReceiveBufferSize();
		case SNDBUF:
			return socket.getSendBufferSize();
		default:
			throw new IllegalArgumentException("option " + option);
		}
	}

	@Override
	public String getLocalAddress() {
		return socket.getLocalAddress().getHostAddress();
	}

	@Override
	public String getAddress() {
		return socket.getInetAddress().getHostAddress();
	}

	@Override
	public int getLocalPort() {
		return socket.getLocalPort();
	}

	@Override
	public int getPort() {
		return socket.getPort();
	}
}

package com.connection;

import com.bluetooth.L2capConnectionImpl;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * A UDP connection: datagram://:port receives on that port, datagram://host:port sends there by
 * default. Addresses are "datagram://host:port".
 */
public class UdpConnectionImpl implements UdpConnection {
	DatagramSocket socket;
	String address;

	public UdpConnectionImpl(String name) throws IOException {
		if (name.startsWith("datagram://:")) {
			socket = new DatagramSocket(Integer.parseInt(name.substring(12)));
		} else {
			// Binds any free local port; address keeps the whole url as the default destination.
			socket = new DatagramSocket();
			address = name;
		}
	}

	private static InetSocketAddress toSocketAddress(String address) {
		int colon = address.lastIndexOf(':');
		return new InetSocketAddress(address.substring(11, colon),
				Integer.parseInt(address.substring(colon + 1)));
	}

	/**
	 * In every factory the int is the size of the datagram.
	 */
	@Override
	public Datagram createDatagram(byte[] buf, int size, String addr) {
		return new Datagram(buf, 0, size, addr);
	}

	@Override
	public Datagram allocateDatagram(int size) {
		// On a receiving connection the address is null, so the datagram has none until receive
		// sets one.
		return createAddressedDatagram(size, address);
	}

	@Override
	public Datagram createAddressedDatagram(int size, String addr) {
		return new Datagram(new byte[size], 0, size, addr);
	}

	@Override
	public Datagram createDatagram(byte[] buf, int size) {
		return new Datagram(buf, 0, size, address);
	}

	/**
	 * Sends to the datagram's address, or to the connection's when it has none. An I/O error
	 * propagates unchanged although none is declared, here and in receive.
	 */
	@Override
	public void send(Datagram dgram) {
		try {
			// With neither address set, toSocketAddress gets null and throws NullPointerException.
			socket.send(new DatagramPacket(dgram.getData(), dgram.getOffset(), dgram.getLength(),
					toSocketAddress(dgram.getAddress() != null ? dgram.getAddress() : address)));
		} catch (IOException e) {
			throw L2capConnectionImpl.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Waits for a packet; the datagram then holds its length and the sender's address.
	 */
	@Override
	public void receive(Datagram dgram) {
		byte[] data = dgram.getData();
		// The packet may fill the array from offset to its end, not just length bytes. Offset 4 in
		// a 100-byte array accepts 96.
		DatagramPacket packet = new DatagramPacket(data, dgram.getOffset(), data.length - dgram.getOffset());
		try {
			socket.receive(packet);
		} catch (IOException e) {
			throw L2capConnectionImpl.<RuntimeException>sneakyThrow(e);
		}
		// length becomes the received byte count; DatagramSocket cuts a longer packet to fit.
		dgram.setData(data, dgram.getOffset(), packet.getLength());
		dgram.setAddress("datagram://" + packet.getAddress().getHostAddress() + ":" + packet.getPort());
	}

	/**
	 * The largest UDP payload over IPv4.
	 */
	@Override
	public int getMaximumLength() {
		// 65535 minus the 20-byte IPv4 header and the 8-byte UDP header.
		return 65507;
	}

	/**
	 * What fits an Ethernet frame unsplit.
	 */
	@Override
	public int getNominalLength() {
		// A 1500-byte Ethernet MTU minus 20 IPv4 and 8 UDP header bytes.
		return 1472;
	}

	@Override
	public String getLocalAddress() {
		return socket.getLocalAddress().getHostAddress();
	}

	@Override
	public int getLocalPort() {
		return socket.getLocalPort();
	}

	@Override
	public void close() {
		socket.close();
	}
}

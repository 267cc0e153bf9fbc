package com.connection;

/**
 * A packet of a DatagramConnection: length bytes of data from offset, and the address it is sent
 * to or came from, as "datagram://host:port".
 */
public class Datagram {
	/**
	 * Held by reference, so the caller's array is the datagram's storage.
	 */
	private byte[] data;
	private int offset;
	private int length;
	private String address;

	public Datagram(byte[] data, int offset, int length, String address) {
		setData(data, offset, length);
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public byte[] getData() {
		return data;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	/**
	 * offset and length are kept as given; UdpConnectionImpl.send and receive use them against
	 * this array.
	 */
	public void setData(byte[] data, int offset, int length) {
		this.data = data;
		this.offset = offset;
		this.length = length;
	}
}

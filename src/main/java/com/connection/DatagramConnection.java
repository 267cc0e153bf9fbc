package com.connection;

/**
 * Packet connection; datagrams are created or allocated here, then sent or received.
 */
public interface DatagramConnection extends Connection {

	public Datagram createDatagram(byte buf[], int offset, String addr);
	public Datagram allocateDatagram(int minimumLength);
	public void send(Datagram dgram);
	public Datagram createAddressedDatagram(int addr, String offset);
	public void receive(Datagram dgram);
	public int getMaximumLength();
	public int getNominalLength();
	public Datagram createDatagram(byte buf[], int offset);

}

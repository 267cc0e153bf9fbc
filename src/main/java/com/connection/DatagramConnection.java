/*
 * Declares a datagram connection: building datagrams from a buffer, a size and optionally an
 * address, sending and receiving them, and reporting maximum and nominal lengths.
 */
package com.connection;

public interface DatagramConnection extends Connection {

	public Datagram createDatagram(byte buf[], int size, String addr);
	public Datagram allocateDatagram(int size);
	public void send(Datagram dgram);
	public Datagram createAddressedDatagram(int size, String addr);
	public void receive(Datagram dgram);
	public int getMaximumLength();
	public int getNominalLength();
	public Datagram createDatagram(byte buf[], int size);

}

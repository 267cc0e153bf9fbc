package com.bluetooth;

import com.connection.GenericConnection;

import java.io.IOException;

/**
 * An L2CAP connection that sends and receives data in packets.
 */
public interface L2capConnection extends GenericConnection {

	void send(byte[] dataArray);

	int receive(byte[] inBuf) throws IOException;

	boolean ready() ;

	int getReceiveMTU();
	int getTransmitMTU();

	/**
	 * MTU sizes in bytes. L2capConnectionImpl reports MINIMUM_MTU for both directions.
	 */
	public static final int DEFAULT_MTU 				= 672;
	public static final int MINIMUM_MTU 				= 48;
}

package com.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.connection.GenericConnection;

import java.io.IOException;

import org.briviro.core.DeviceManager;

/**
 * The server of btl2cap://localhost...;name=service: it listens under the runtime's service UUID
 * and accepts one peer at each acceptAndOpen.
 */
public class L2capConnectionNotifierImpl implements L2capConnectionNotifier {
	private BluetoothServerSocket serverSocket;
	/**
	 * Replaced at each accept, so getBaseConnection sees only the latest peer.
	 */
	L2capConnection connection;

	public L2capConnectionNotifierImpl(String url) throws IOException {
		int nameIndex = url.indexOf(";name=");
		// Listens with RFCOMM under the UUID from L2capConnectionImpl.serviceUuid().
		serverSocket = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord(
				nameIndex < 0 ? "" : url.substring(nameIndex + 6).split(";")[0], L2capConnectionImpl.serviceUuid());
	}

	/**
	 * Waits for a peer, which then stands as the Bluetooth peer, and opens the connection to it.
	 * An I/O error propagates unchanged although none is declared.
	 */
	@Override
	public L2capConnection acceptAndOpen() {
		try {
			// Blocks until a peer connects, or fails with an IOException when close is called
			// meanwhile.
			BluetoothSocket socket = serverSocket.accept();
			// Replaces any earlier peer in DeviceManager.device.
			DeviceManager.device.bluetoothPeer = new RemoteDevice(socket.getRemoteDevice());
			connection = new L2capConnectionImpl(socket, true);
			return connection;
		} catch (IOException e) {
			throw L2capConnectionImpl.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * The connection last opened by acceptAndOpen; null before the first peer.
	 */
	@Override
	public GenericConnection getBaseConnection() {
		return connection;
	}

	@Override
	public void close() throws IOException {
		// Stops a blocked acceptAndOpen. Connections already accepted are not closed by this.
		serverSocket.close();
	}
}

package com.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import org.briviro.core.DeviceManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.Vector;

/**
 * Frames each packet with a one-byte length prefix over the socket streams.
 */
public class L2capConnectionImpl  implements L2capConnection{
	public BluetoothSocket socket;
	/**
	 * The stream wrappers ignore close, so closing a returned stream leaves the socket open; the
	 * connection's own close closes it.
	 */
	public static class NonClosingInputStream extends InputStream{
		@Override
		public void close() {

		}
		public NonClosingInputStream(InputStream in){
			source=in;
		}
		InputStream source;
		@Override
		public int read() throws IOException {
			return source.read();
		}
		
	}
	public static class NonClosingOutputStream extends OutputStream{
		@Override
		public void close() {

		}
		public NonClosingOutputStream(OutputStream out){
			sink=out;
		}
		OutputStream sink;
		@Override
		public void write(int oneByte) throws IOException {
			sink.write(oneByte);
		}
		
	}
	protected NonClosingOutputStream outputStream;
	protected NonClosingInputStream inputStream;
	
	public static class NonClosingDataInputStream extends DataInputStream{
		@Override
		public void close() {

		}
		public NonClosingDataInputStream(InputStream in){
			super(in);
		}
		
	}
	protected NonClosingDataInputStream dataInput;
	
	public static class NonClosingDataOutputStream extends DataOutputStream{
		@Override
		public void close() {

		}
		public NonClosingDataOutputStream(OutputStream out){
			super(out);
		}
		
	}
	protected NonClosingDataOutputStream dataOutput;
	
	protected boolean sending=false;
	Vector<byte[]> pendingPackets=new Vector<byte[]>();
	public L2capConnectionImpl(BluetoothSocket socket,boolean isServer){
		this.socket=socket;
		this.isServer=isServer;
		Log.d("MyL2CAPConnection","socket Create Completed "+" is server = " + isServer);
	}
	/**
	 * Connects as a client to the device whose address follows "MACadd" in the url, which then
	 * stands as the fallback Bluetooth peer.
	 */
	public static L2capConnectionImpl open(String url) throws IOException {
		RemoteDevice peer = new RemoteDevice(url.substring(url.indexOf("MACadd") + 6));
		BluetoothSocket socket = peer.device.createRfcommSocketToServiceRecord(serviceUuid());
		socket.connect();
		DeviceManager.device.fallbackBluetoothPeer = peer;
		return new L2capConnectionImpl(socket, false);
	}
	/**
	 * The one service UUID of this runtime's peers: baseUuid, which is also its value before any
	 * BluetoothUuid is made.
	 */
	static UUID serviceUuid() {
		return BluetoothUuid.baseUuid != null ? BluetoothUuid.baseUuid
				: UUID.fromString("11111111-2222-3333-4444-555555555555");
	}
	byte[] buffer;
	boolean closed=false;
	protected boolean isServer;
	
	
	//封装用于连接的输入输出  
	@Override
	public DataInputStream openDataInputStream() throws IOException{
		Log.d("MyL2CAPConnection","openDataInputStream"+"   " + isServer);
		// Each stream is created once and the same instance is returned on later calls.
		if(dataInput==null){
			dataInput=new NonClosingDataInputStream(socket.getInputStream());
		}
		return dataInput;
	}
	@Override
	public DataOutputStream openDataOutputStream() throws IOException{
		if(dataOutput==null){
			dataOutput=new NonClosingDataOutputStream(socket.getOutputStream());
		}
		Log.d("MyL2CAPConnection","openDataOutputStream"+"   " + isServer);
		return dataOutput;
	}
	@Override
	public InputStream openInputStream() throws IOException{
		Log.d("MyL2CAPConnection","openInputStream"+"   " + isServer);
		if(inputStream==null){
			inputStream=new NonClosingInputStream(socket.getInputStream());
		}
		return inputStream;
	}
	@Override
	public OutputStream openOutputStream() throws IOException{
		Log.d("MyL2CAPConnection","openOutputStream"+"   " + isServer);
		if(outputStream==null){
			outputStream=new NonClosingOutputStream(socket.getOutputStream());
		}
		return outputStream;
	}
	
	//关闭连接
	@Override
	public void close() throws IOException {
		Log.d("MyL2CAP","close");
		socket.close();
	}
	//最大传输单元 
	@Override
	public int getTransmitMTU() {
		Log.d("MyL2CAPConnection","getTransmitMTU");
		return L2capConnection.MINIMUM_MTU;
	}
	
	@Override
	public int getReceiveMTU() {
		Log.d("MyL2CAPConnection","getReceiveMTU");
		return L2capConnection.MINIMUM_MTU;
	}
	
	@Override
	public boolean ready(){
		return true;
	}
	//发送数据
	@Override
	public void send(byte[] dataArray) {
		try {
			if(outputStream==null){
				outputStream=new NonClosingOutputStream(socket.getOutputStream());
			}
			// write(int) keeps only the low eight bits, so the prefix is the length mod 256. For
			// example, a 300-byte packet is sent with prefix 44.
			outputStream.write(dataArray.length);
			outputStream.write(dataArray);
			outputStream.flush();
		} catch (IOException e) {
			// the I/O error propagates unchanged although send declares no checked exception
			throw L2capConnectionImpl.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Throws an I/O error undeclared; every connection of Connector uses it where none is declared.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	boolean receiving;
	//接收数据
	@Override
	public int receive(byte[] inBuf) throws IOException {
		
		if(inputStream==null){
			inputStream=new NonClosingInputStream(socket.getInputStream());
		}
		// read() returns -1 at end of stream, once the peer has closed the connection.
		int size = inputStream.read();
		if(size < 0){
			throw new EOFException();
		}
		// A zero prefix gets a 256-byte buffer, which is the size whose prefix wraps to 0.
		if(size == 0){
			buffer = new byte[256];			
		}else{
			buffer = new byte[size];
		}
		
		// This is a single read, which may return fewer bytes than the prefix. The method returns
		// the prefix, not the bytes read, and the copy is cut to inBuf.length.
		inputStream.read(buffer);
		if(buffer.length > inBuf.length){
			System.arraycopy(buffer, 0, inBuf, 0, inBuf.length);
		}else{
			System.arraycopy(buffer, 0, inBuf, 0, buffer.length);
		}
		return size;
	}
}

/*
 * Wraps an Android BluetoothDevice for the connection layer and exposes its address, name and bond
 * state. Instances come from getRemoteDevice, which picks a peer held by the shared
 * DeviceManager.device, or from the protected constructors used by subclasses and other classes in
 * this package, such as ServiceRecordImpl. Each security query or action (encrypt, authorize,
 * isAuthorized, isTrustedDevice, authenticate, isAuthenticated, isEncrypted) logs its name and
 * returns false without touching the device.
 */
package com.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.connection.Connection;

import org.briviro.core.DeviceManager;

public class RemoteDevice {

	protected BluetoothDevice device;
	protected boolean trusted;
	
	
	/**
	 * The connection is ignored. bluetoothPeer wins over fallbackBluetoothPeer, and null comes
	 * back when neither is set.
	 */
	public static RemoteDevice getRemoteDevice(Connection conn) {
		Log.d("RemoteDevice", "getRemoteDevice");
		RemoteDevice remoteDevice = null;
		if (DeviceManager.device.bluetoothPeer != null) {
			// Each call builds a new wrapper, so two results are distinct objects; equals compares
			// the wrapped devices instead.
			remoteDevice = new RemoteDevice(DeviceManager.device.bluetoothPeer.device);
		}else if(DeviceManager.device.fallbackBluetoothPeer != null) {
			remoteDevice = new RemoteDevice(DeviceManager.device.fallbackBluetoothPeer.device);
		}else {
			Log.d("RemoteDevice", "getRemoteDevice    device  null");
		}
		return remoteDevice;
	}
	
	public boolean encrypt(Connection conn, boolean on) {
		Log.d("RemoteDevice","encrypt");
		return false;
	}
	public boolean authorize(Connection conn) {
		Log.d("RemoteDevice","authorize");
		return false;
	}
	public boolean isAuthorized(Connection conn) {
		Log.d("RemoteDevice","isAuthorized");
		return false;
	}

	protected RemoteDevice(BluetoothDevice device) {
		this.device = device;
		Log.d("RemoteDevice","新建远程设备");
	}
	protected RemoteDevice(String address){
		Log.d("RemoteDevice","address");
		// getDefaultAdapter returns null on hardware without Bluetooth, and getRemoteDevice throws
		// IllegalArgumentException for a malformed address, so address must be a valid hardware
		// address string.
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
	}
	@Override
	public boolean equals(Object o) {
		Log.d("RemoteDevice","equals");
		// Equality follows BluetoothDevice.equals on the two wrapped devices; a null device in
		// this instance throws NullPointerException.
		return o instanceof RemoteDevice && device.equals(((RemoteDevice) o).device);
	}
	
	public final String getBluetoothAddress(){
		Log.d("RemoteDevice","getBluetoothAddress");
		return device.getAddress();
	}
	public boolean isTrustedDevice() {
		Log.d("RemoteDevice","isTrustedDevice");
		return false;
	}
	public boolean authenticate() {
		Log.d("RemoteDevice","authenticate");
		return false;
	}
	public boolean isAuthenticated() {
		Log.d("RemoteDevice","isAuthenticated");
		return false;
	}
	public boolean isEncrypted() {
		Log.d("RemoteDevice","isEncrypted");
		return false;
	}
	protected int getBondState(){
		// Returns the Android bond-state constant of the wrapped device.
		return device.getBondState();
	}
	
	@Override
	public int hashCode() {
		Log.d("RemoteDevice","hashCode");
		return 0;
	}
	
	public String getFriendlyName(boolean alwaysAsk)
	{
		Log.d("RemoteDevice", "getFriendlyName" + device.getName());
		// alwaysAsk is ignored; BluetoothDevice.getName can return null when the remote name is
		// not known.
		return device.getName();
	}
	
	
	
}

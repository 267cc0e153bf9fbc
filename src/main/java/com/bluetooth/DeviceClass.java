/*
 * Wraps an Android BluetoothClass so callers can read a device's major and minor class through it.
 * The BluetoothClass constructor stores the value that the two class getters query, while the int
 * constructor only logs its argument and stores nothing.
 */
package com.bluetooth;

import android.bluetooth.BluetoothClass;
import android.util.Log;

public class DeviceClass {
	private int serviceClasses;
	private int majorDeviceClass;
	private int minorDeviceClass;
	BluetoothClass bluetoothClass;
	public DeviceClass(int record){
		Log.e("DeviceClass", "record = " + record);
	}
	/**
	 * DiscoveryAgent's found receiver uses this constructor to wrap the class of each discovered
	 * device.
	 */
	protected DeviceClass(BluetoothClass bc){
		bluetoothClass = bc;
	}
	public int getServiceClasses(){
		Log.e("DeviceClass", "getServiceClasses");
		return serviceClasses;
	}
	/**
	 * Maps the raw class value to a minor class. Cellular and smart phones give 4, and laptops give
	 * 12. Any other value is logged and also gives 4.
	 */
	public int getMinorDeviceClass(){
		Log.e("DeviceClass", "getMinorDeviceClass = " + bluetoothClass.getDeviceClass());
		if((bluetoothClass.getDeviceClass() ==  BluetoothClass.Device.PHONE_CELLULAR) || (bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_SMART)){
			Log.e("DeviceClass", "getMinorDeviceClass return 4");
			return 4;
		}
		else if(bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_LAPTOP){
			return 12;
		}
		else{
			Log.e("DeviceClass", "getMinorDeviceClass 不是已知类型,实际类型是" + bluetoothClass.getDeviceClass());
			return 4;
		}
	}
	public int getMajorDeviceClass(){
		// The major class is passed through unchanged, unlike the minor class, which is remapped.
		Log.e("DeviceClass", "getMajorDeviceClass = " + bluetoothClass.getMajorDeviceClass());
		return bluetoothClass.getMajorDeviceClass();
	}
	
}

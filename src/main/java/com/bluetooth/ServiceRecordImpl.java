/*
 * Implements ServiceRecord with one settable attribute slot and a few computed answers.
 * setAttributeValue fills the slot; getAttributeValue returns it when the ID matches, or else
 * builds a value from the wrapped Android device. getConnectionURL keeps the scheme of the url
 * given at construction and appends fixed parameters, plus the device address when a device is
 * present.
 */
package com.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.Hashtable;

public class ServiceRecordImpl implements ServiceRecord{
	Hashtable<Integer, AttributeValue> attributes = new Hashtable<Integer, AttributeValue>();
	BluetoothDevice device;
	String url;
	
	/**
	 * Defaults to 0, so looking up ID 0 before any set returns the still-null attributeValue.
	 */
	public int attributeId = 0;
	public AttributeValue attributeValue;
	
	AttributeValue nameAttribute;
	
	public ServiceRecordImpl(BluetoothDevice device,String url){
		Log.d("MyServiceRecord", "new MyServiceRecord");
		this.device = device;	
		this.url = url;
	}
	public ServiceRecordImpl(String url){
		this.url = url;
		Log.d("MyServiceRecord", "new MyServiceRecord 2");
	}
	
	@Override
	public boolean setAttributeValue(int attrID, AttributeValue attributeValue) {
		Log.d("MyServiceRecord", "setAttributeValue");
		// Overwrites the previous slot: only the latest ID and value are kept, and the call always
		// reports success.
		attributeId = attrID;
		this.attributeValue= attributeValue;
		return true;
	}

	@Override
	public AttributeValue getAttributeValue(int attrID) {
		Log.d("MyServiceRecord", "getAttributeValue ID = "+attrID);
		AttributeValue result ;
		if (attrID == attributeId) {
			result = attributeValue;
		}else if (attrID==0x100){
			if (nameAttribute==null) {
				Log.d("MyServiceRecord", "getAttributeValue ID = 256  "+device.getName());
				result = new AttributeValue(device.getName(),device);		
			}else {
				result = nameAttribute;
			}	
		}else {
			// Any other ID gets a fresh value built from 32 and the device.
			result = new AttributeValue (32, device);
		}
		return result;
	}
	
	@Override
	public void setDeviceServiceClasses(int classes) {
		Log.d("MyServiceRecord", "setDeviceServiceClasses");
	}

	@Override
	public String getConnectionURL(int requiredSecurity, boolean mustBeMaster) {
		Log.d("MyServiceRecord", url);
		String returnUrl = "";
		if (url.startsWith("btspp://")) {
			returnUrl = "btspp://";
		}else if(url.startsWith("btl2cap://")) {
			returnUrl = "btl2cap://";
		}else {
			returnUrl = "btl2cap://";
		}
		if( device != null )
		{    returnUrl +=  "0000000AAAAA:1"+ ";master=false" + ";encrypt=false" + ";authenticate=false";
		    Log.d("MyServiceRecord", "getConnectionURL=" + returnUrl +"MACadd" + device.getAddress() );
		    returnUrl += "MACadd" +  device.getAddress() ;
		}
		else
		{
			 Log.d("MyServiceRecord", "Device Null");
			  returnUrl +=  "0000000AAAAA:1"+ ";master=false" + ";encrypt=false" + ";authenticate=false";
		}
		
		return returnUrl;
	}
	
	@Override
	public int[] getAttributeIDs() {
		Log.d("MyServiceRecord", "getAttributeIDs");
		// Always holds exactly one element: the last ID set, or 0 if none was set.
		return new int[] { attributeId };
	}
	@Override
	public RemoteDevice getHostDevice() {
		Log.d("MyServiceRecord", "getHostDevice");
		// Wraps device in a new RemoteDevice on each call; device is null when the record was
		// built from a url alone.
		return new RemoteDevice(device);
	}
	@Override
	public boolean populateRecord(int[] attrIDs) {
		Log.d("MyServiceRecord", "populateRecord");
		return false;
	}
}

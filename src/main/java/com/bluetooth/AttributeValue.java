package com.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * A service record attribute: its data type and value. Type 32 is a string; the string
 * constructor makes one. The device the record describes is not kept.
 */
public class AttributeValue {
	private int dataType;
	private Object value;

	public AttributeValue(String value, BluetoothDevice device) {
		this(32, device);
		this.value = value;
	}

	/**
	 * An attribute of the given type with no value.
	 */
	public AttributeValue(int dataType, BluetoothDevice device) {
		this.dataType = dataType;
	}

	public int getDataType() {
		return dataType;
	}

	public Object getValue() {
		return value;
	}
}

package com.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * A service record attribute and its value. The string constructor makes a string attribute
 * (type 32); neither constructor keeps the device the record describes.
 */
public class AttributeValue {
	private Object value;

	public AttributeValue(String value, BluetoothDevice device) {
		this.value = value;
	}

	/**
	 * An attribute of the given type with no value.
	 */
	public AttributeValue(int dataType, BluetoothDevice device) {
	}

	/**
	 * Null for an attribute made by the type constructor; otherwise the string given.
	 */
	public Object getValue() {
		return value;
	}
}

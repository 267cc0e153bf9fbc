package com.bluetooth;

/**
 * Receives the devices found by an inquiry and the records found by a service search, each
 * followed by its completion code.
 */
public interface DiscoveryListener {
	public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod);
	/**
	 * discType is the code that tells how the inquiry ended.
	 */
	public void inquiryCompleted(int discType);
	public void servicesDiscovered(int transID, ServiceRecord[] servRecord);
	/**
	 * respCode tells how the search transID ended.
	 */
	public void serviceSearchCompleted(int transID, int respCode);
}

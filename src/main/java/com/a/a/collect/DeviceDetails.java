/*
 * Device and app details held as public strings, each preset to "[]".
 */
package com.a.a.collect;

public class DeviceDetails {
	public String imei = "[]";
	public String simSerial = "[]";
	public String deviceModel = "[]";
	public String osRelease = "[]";
	public String appVersion = "[]";
	public String networkType = "[]";
}

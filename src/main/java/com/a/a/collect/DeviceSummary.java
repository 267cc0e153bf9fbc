/*
 * Holds network, crash log, model and manufacturer strings, each defaulting to "[]".
 */
package com.a.a.collect;

public class DeviceSummary {
	public String network = "[]";
	public String crashLog = "[]";
	public String model = "[]";
	public String manufacturer = "[]";
}

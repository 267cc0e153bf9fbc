package me.gall.verdandi.impl;

import android.content.res.Resources;
import android.os.Build;

import com.app.display.Display;

import java.util.Locale;

import me.gall.verdandi.IDevice;

/**
 * Stand-in for the device part of the outside verdandi implementation library, which APIBridge
 * loads by name. It keeps the listener and the name it is given and answers from the host's own
 * build, display and locale; it has no carrier, phone or network service behind it.
 */
public class Device implements IDevice {

	private Display listener;
	private String deviceName = Build.DEVICE;

	public void setDeviceName(String name) {
		deviceName = name;
	}

	public void setListener(Display display) {
		listener = display;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	public String getDeviceBrand() {
		return Build.BRAND;
	}

	public int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public int getDpi() {
		return Resources.getSystem().getDisplayMetrics().densityDpi;
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getImei() {
		return null;
	}

	public String getImsi() {
		return null;
	}

	public String getCarrierName() {
		return CARRIER_UNKNOWN;
	}

	public String getNetworkType() {
		return null;
	}

	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public int getDeviceType() {
		return TYPE_ANDROID_DEVICE;
	}

	public boolean isRooted() {
		return false;
	}

	public String getUserAgent() {
		return System.getProperty("http.agent");
	}
}

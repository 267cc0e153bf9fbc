/*
 * Gives access to the local Bluetooth adapter through one LocalDeviceImpl instance. The public
 * methods of LocalDevice delegate to that instance, and it keeps the shared static adapter. Making
 * a device discoverable or enabling Bluetooth starts a system activity, then spins until
 * handleMessage sets accepted or rejected from the activity-result message. These calls therefore
 * must run on a thread other than the one that delivers that message, or they never return.
 */
package com.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.connection.Connection;

import org.briviro.core.Platform;

public class LocalDevice {
	private DeviceClass deviceClass;
	private int accessMode;
	String address;
	
	/**
	 * Overrides the outer methods, so calls delegated to INSTANCE run these versions rather than
	 * recursing.
	 */
	public static class LocalDeviceImpl extends LocalDevice implements org.briviro.core.MessageDispatcher.Listener{
		public static final int MSG_MYLOCALDEVICE_GETDEVICE = 0xfe01;
		/**
		 * Volatile because initAdapter may write it from the main thread through runAndWait while
		 * other threads read it.
		 */
		public static volatile BluetoothAdapter adapter = null;

		ServiceRecordImpl serviceRecord;
		public LocalDeviceImpl() {
			org.briviro.core.MessageDispatcher.addListener(this);
			org.briviro.core.MessageDispatcher.registerMessage(MSG_MYLOCALDEVICE_GETDEVICE, "MSG_MYLOCALDEVICE_GETDEVICE");
			initAdapter();
		}
		@Override
		public ServiceRecord getRecord(Connection notifier) {
			Log.e("LOcalDevice", "getRecord");
			// The record is made once and then reused. Without baseUuid it uses the same fallback
			// UUID as L2capConnectionImpl.serviceUuid.
			if (serviceRecord == null) {
				if(BluetoothUuid.baseUuid != null){
					serviceRecord = new ServiceRecordImpl(BluetoothUuid.baseUuid.toString());
				}
				else{
					serviceRecord = new ServiceRecordImpl("11111111-2222-3333-4444-555555555555");
				}
				
			}
			return serviceRecord;
		}

		@Override
		public void updateRecord(ServiceRecord srvRecord) {
			// Any other ServiceRecord implementation fails this cast with a ClassCastException.
			serviceRecord = (ServiceRecordImpl) srvRecord;
		}
		@Override
		public boolean setDiscoverable(int mode) {
			Log.e("LocalDevice", "SetDiscoverable");
		
			// A device that is already connectable and discoverable returns true without asking
			// the user.
			if(adapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE){
				Log.e("LocalDevice", "getScanMode");
			}
			else{
				Log.e("LocalDevice", "NOT getScanMode");
				Intent discoverableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
				discoverableIntent
						.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 180);
				// accepted and rejected are shared with the enable request: each request clears
				// the answer to the one before.
				accepted = rejected = false;
				Platform.getActivity().startActivityForResult(discoverableIntent,
						REQUEST_DISCOVERABLE);

				// The loop spins until handleMessage records the user's answer.
				while ((!accepted)&&(!rejected)) {}
				Log.e("LocalDevice", "设置可查找 180秒");
				return accepted;
			}
			return true;
		}

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// activity result: {requestCode, resultCode}
			case 47880:
				Object[] params = (Object[]) msg.obj;
				int requestCode = ((int[]) params[0])[0];
				int resultCode = ((int[]) params[0])[1];
				// The enable request succeeds only with RESULT_OK. A discoverable request returns
				// the granted duration or 0, so 180 counts as accepted and 0 as rejected.
				if (requestCode == REQUEST_ENABLE) {
					if (resultCode == Activity.RESULT_OK) {
						accepted = true;
					} else {
						rejected = true;
					}
				}else if(requestCode == REQUEST_DISCOVERABLE){
					if(resultCode == 0){
						rejected = true;
					}
					else{
						accepted = true;
					}
				}
				break;
			}
			return false;
		}

		/**
		 * Volatile so the spin loops see writes made by handleMessage on another thread.
		 */
		volatile boolean accepted = false;
		volatile boolean rejected = false;

		@Override
		public DiscoveryAgent getDiscoveryAgent() {
			if(!adapter.isEnabled()){
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				accepted = rejected = false;
				Platform.getActivity().startActivityForResult(enableIntent,
						REQUEST_ENABLE);
				while ((!accepted)&&(!rejected)) {}
				if (accepted)
					return DiscoveryAgent.INSTANCE;
				// A refusal surfaces as a NullPointerException rather than a null agent.
				throw new NullPointerException();
			}
			else{
				return DiscoveryAgent.INSTANCE;
			}
		}
		/**
		 * If getDefaultAdapter throws a RuntimeException on this thread, the call is repeated on
		 * the main handler and this thread waits for it; adapter stays null without Bluetooth.
		 */
		public void initAdapter(){
			// A thread without Bluetooth leaves adapter null, which the later adapter calls here
			// depend on.
			try {
				adapter = BluetoothAdapter.getDefaultAdapter();
			} catch (java.lang.RuntimeException e) {
				// retry on the main thread and wait for the answer
				Platform.runAndWait(new Runnable() {
					public void run() {
						adapter = BluetoothAdapter.getDefaultAdapter();
					}
				});
			}catch (Exception e) {
				e.printStackTrace();
				Log.e("LOcalDevice", "setDevice ERROR");
			}
		}
	}
	
	private static final int REQUEST_DISCOVERABLE = 1;
	private static final int REQUEST_ENABLE = 2;
	/**
	 * Built when LocalDevice is first loaded. Loading the class therefore registers the dispatcher
	 * listener and looks up the adapter.
	 */
	public static final LocalDeviceImpl INSTANCE = new LocalDeviceImpl();
	
	public LocalDevice() {
		
	}
	public static LocalDevice getLocalDevice()  {
		synchronized (INSTANCE) {
			Log.e("LocalDevice", "获取本地蓝牙");
			return INSTANCE;
		}
	}
	public static boolean isPowerOn() {
		Log.e("LocalDevice", "isPowerOn");
		return true;
	}
	public static String getProperty(String property) {
		// Only this key has a value. Any other key is logged and gets the empty string, and a null
		// key throws.
		if(property.equals("bluetooth.connected.devices.max")){
			return "7";
		}
		else{
			Log.e("LocalDevice", "getProperty   = " + property);
		}
		return "";
	}
	public ServiceRecord getRecord(Connection notifier) {
		return INSTANCE.getRecord(notifier);
	}
	public void updateRecord(ServiceRecord srvRecord) {
		Log.e("LocalDevice", "updateRecord");
		INSTANCE.updateRecord(srvRecord);
	}
	public boolean setDiscoverable(int mode) {
		Log.e("LocalDevice", "setDiscoverable" + INSTANCE);
		return INSTANCE.setDiscoverable(mode);
	}
	public DiscoveryAgent getDiscoveryAgent() {
		return INSTANCE.getDiscoveryAgent();
	}
	public String getFriendlyName() {
		// A non-empty configured name wins, and otherwise the adapter's own name is used.
		String name = org.briviro.core.DeviceManager.device.friendlyName;
		if(name != null && name.length() > 0)
		{
			return name;
		}
		else
		{
			return LocalDeviceImpl.adapter.getName();
		}
	}

	public DeviceClass getDeviceClassInfo() {
		return deviceClass;
	}

	public int getDiscoveryMode() {
		return DiscoveryAgent.GIAC;
	}

	public String getBluetoothAddress() {
		try {
			// If this read throws, the fallback only posts a read to the main handler without
			// waiting. This call then returns the previously stored address, null on the first
			// call, and the posted read updates it for later calls.
			address = LocalDeviceImpl.adapter.getAddress();
		} catch (java.lang.RuntimeException e) {
			// read the address on the main thread instead
			Platform.getHandler().post(new Runnable() {
				public void run() {
					address = LocalDeviceImpl.adapter.getAddress();
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
			Log.e("LOcalDevice", "setDevice ERROR");
		}
		return address;
	}
}

/*
 * Runs device inquiry and service search through one shared agent. startInquiry starts adapter
 * discovery and registers two broadcast receivers on the platform activity. The found receiver
 * reports each device to the inquiry listener and also keeps smartphones in devices. The finished
 * receiver reports completion and unregisters both receivers. searchServices queues a ServerEntry
 * and reports one service record per device on a new thread. retrieveDevices returns the bonded
 * devices.
 */
package com.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.Set;
import java.util.UUID;
import java.util.Vector;

public class DiscoveryAgent {
	public static final int GIAC=0x9e8b33;
	public static final int LIAC=0x9e8b00;
	public static final int CACHED=0;
	public static final int PREKNOWN=1;
	public static final int NOT_DISCOVERABLE=0;
	/**
	 * LocalDevice's getDiscoveryAgent returns this shared instance, and building it does no
	 * Bluetooth work.
	 */
	public static final DiscoveryAgent INSTANCE = new DiscoveryAgent();
	public UUID serviceUuid;
	/**
	 * Only searchThread reads this listener. It is overwritten on every searchServices call.
	 */
	protected static DiscoveryListener serviceListener;
	/**
	 * Only startInquiry sets this listener. startInquiry is also the method that registers the
	 * receivers that call it.
	 */
	DiscoveryListener discoveryListener;
	int accessCode;
	/**
	 * Queues an entry with the next transaction index and starts a thread. That thread reports one
	 * record built from baseUuid for this entry to this listener, then removes it. Returns the
	 * index: 0 on the first call, 1 on the second.
	 */
	public synchronized int searchServices(int[] attrSet, BluetoothUuid[] uuidSet,
			RemoteDevice btDev, DiscoveryListener discListener) {
		
		Log.d("DiscoveryAgent", "开始搜索服务器");
		// serviceUuid is set only once, and only when uuidSet has an entry and baseUuid is
		// non-null. The entries of uuidSet are never read, so an empty uuidSet leaves serviceUuid
		// null.
		if(serviceUuid == null){
			for(int i = 0; i < uuidSet.length; i++){
				if(BluetoothUuid.baseUuid != null){
					serviceUuid = BluetoothUuid.baseUuid;
				}
			}
		}
		ServerEntry server = new ServerEntry();
		// The counter is never reset, so transaction ids keep rising for the agent's lifetime.
		server.index=index++;
		server.remoteDevice=btDev;
		// This is a static field, holding the latest listener; each search reports to its own.
		serviceListener = discListener;
		servers.add(server);
		Log.d("DiscoveryAgent", "add server = " + index);
		Thread t = new Thread(){
			public void run(){
				Log.d("DISCOVERYAGENT", "start");
				try{
					
					BluetoothDevice device=server.remoteDevice.device;
					Log.d("DiscoveryAgent", "server name = " + device.getName());
					// If baseUuid is null, toString throws here and the catch below skips
					// servicesDiscovered. Control then still reaches serviceSearchCompleted.
					ServiceRecordImpl[] records={new ServiceRecordImpl(device, BluetoothUuid.baseUuid.toString())};
					discListener.servicesDiscovered(server.index,records);
				}catch(Exception e){
					Log.d("DISCOVERYAGENT", "搜索服务器error = " , e);
				}
				// The completion code is 1 in every case, including after an exception in the
				// block above.
				discListener.serviceSearchCompleted(server.index,1);
				// Vector methods are synchronized, so this thread can remove the entry while
				// searchServices adds others.
				servers.remove(server);
				Log.d("DiscoveryAgent", "搜索服务完成");
			}
		};
		t.start();
		return server.index;
	}
	public String selectService(UUID uuid, int security, boolean master){
		Log.d("DiscoveryAgent", "!!!!!!!!!!!!!!!!!!!!!!!1selectService");
		return null;	
	}
	public boolean startInquiry(int accessCode, DiscoveryListener listener){
		this.discoveryListener = listener;
		this.accessCode = accessCode;
		Log.d("DiscoveryAgent", "开始搜索设备");
		discovering = LocalDevice.LocalDeviceImpl.adapter.startDiscovery();
		IntentFilter intentFilterFound = new IntentFilter(
				BluetoothDevice.ACTION_FOUND);
		// Both receivers go on the platform activity, and finishedReceiver unregisters them from
		// that same activity.
		org.briviro.core.Platform.getActivity().registerReceiver(foundReceiver,
				intentFilterFound);
		IntentFilter intentFilterFinish = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		org.briviro.core.Platform.getActivity().registerReceiver(finishedReceiver,
				intentFilterFinish);
		return discovering;
	}
	public boolean cancelInquiry(DiscoveryListener listener){
		// The listener is told about code 2 before the adapter is asked to cancel, whatever
		// cancelDiscovery then returns.
		listener.inquiryCompleted(2);
		return LocalDevice.LocalDeviceImpl.adapter.cancelDiscovery();
	}
	public RemoteDevice[] retrieveDevices(int option){
		Log.d("DiscoveryAgent", "retrieveDevices");
		
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
		// The array is sized from the bonded set, so with no bonded devices the result is an empty
		// array.
		RemoteDevice[] remoteDevices = new RemoteDevice[pairedDevices.size()];
		int count=0;
		for (BluetoothDevice device : pairedDevices) {
			remoteDevices[count] = new RemoteDevice(device);
			++count;
		}
		Log.d("DiscoveryAgent", "devicies.size = " + remoteDevices.length);
		return remoteDevices;
	}
	public boolean cancelServiceSearch(int transID)  {
		return LocalDevice.LocalDeviceImpl.adapter.cancelDiscovery();
	}
	protected final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				Log.d("DiscoveryAgent", "发现设备");
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				RemoteDevice remoteDevice = new RemoteDevice(device);
				DeviceClass deviceClass = new DeviceClass(device.getBluetoothClass());
				Log.d("DiscoveryAgent", "name = " + device.getName());
				Log.d("DiscoveryAgent", "add = " + device.getAddress());
				// Only major class PHONE with device class PHONE_SMART goes into devices. Every
				// found device still reaches the listener below.
				if((device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.PHONE) && (device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.PHONE_SMART)){
					Log.d("DiscoveryAgent", "这是一个android手机设备.添加到vector");
					devices.add(device);
				}
				discoveryListener.deviceDiscovered(remoteDevice, deviceClass);
			}
		}
	};
	protected final BroadcastReceiver finishedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// Code 0 marks a normal finish, and cancelInquiry reports code 2.
				discoveryListener.inquiryCompleted(0);
				// Unregistering both receivers lets the next startInquiry register them again.
				org.briviro.core.Platform.getActivity().unregisterReceiver(foundReceiver);
				org.briviro.core.Platform.getActivity().unregisterReceiver(finishedReceiver);
				Log.d("DiscoveryAgent", "设备搜索结束");
			}
		}
	};
	boolean discovering=false;
	int index=0;
	Vector<ServerEntry> servers=new Vector<ServerEntry>();
	protected class ServerEntry{
		int index;
		RemoteDevice remoteDevice;
	}
	/**
	 * Walks the queued entries in order and reports to the static serviceListener, which is the
	 * listener of the latest search rather than each entry's own. Entries are not removed here.
	 */
	public Thread searchThread=new Thread(){
		public void run(){
			Log.d("DISCOVERYAGENT", "start");
			for(int i = 0; i < servers.size(); i++){
				try{
					
					BluetoothDevice device=servers.get(i).remoteDevice.device;
					Log.d("DiscoveryAgent", "server name = " + device.getName());
					ServiceRecordImpl[] records={new ServiceRecordImpl(device, BluetoothUuid.baseUuid.toString())};
					serviceListener.servicesDiscovered(servers.get(i).index,records);
				}catch(Exception e){
					Log.d("DISCOVERYAGENT", "搜索服务器error = " , e);
				}
				serviceListener.serviceSearchCompleted(servers.get(i).index,1);
			}
			Log.d("DiscoveryAgent", "搜索服务完成");
		}
	};

	/**
	 * Collects smartphones from foundReceiver across inquiries, and no method here clears it.
	 */
	public Vector<BluetoothDevice> devices=new Vector();
}

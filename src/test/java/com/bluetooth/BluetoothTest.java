/*
 * Tests the MIDlet-facing Bluetooth API against Robolectric's Bluetooth shadows: LocalDevice,
 * DiscoveryAgent, L2CAP connections and service records. setUp enables the shadow adapter and
 * builds a named peer device that each test reuses. A shared DiscoveryListener turns callbacks
 * into strings in events and records, and tests poll these with MidletHarness.await because
 * callbacks can arrive on other threads. Two custom shadows replace the adapter in single tests:
 * one keeps the server socket so a peer can be connected to it, the other makes adapter lookup
 * fail. Some tests run MIDlet calls on a daemon thread while the test thread answers the Activity
 * requests those calls start.
 */
package com.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.connection.Connector;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.briviro.core.MidletHarness;
import org.briviro.core.Platform;
import org.briviro.test.MidpRunner;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** Bluetooth as a MIDlet uses it, over Robolectric's Bluetooth shadows. */
@RunWith(MidpRunner.class)
public class BluetoothTest {
	/**
	 * Peer address given to the shadow device; tests compare it with addresses read back through
	 * RemoteDevice and service records.
	 */
	static final String ADDRESS = "00:11:22:33:44:55";
	/**
	 * Copy-on-write lists, because listener callbacks add from other threads while the test thread
	 * reads them inside await.
	 */
	final List<String> events = new CopyOnWriteArrayList<String>();
	final List<ServiceRecord> records = new CopyOnWriteArrayList<ServiceRecord>();
	BluetoothDevice phone;

	/**
	 * Each callback appends one string, so one list equality checks both the order and the content
	 * of callbacks; device entries hold the name plus major/minor class, and completion entries
	 * hold the code passed in.
	 */
	final DiscoveryListener listener = new DiscoveryListener() {
		public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
			events.add(btDevice.getFriendlyName(false) + " " + cod.getMajorDeviceClass() + "/" + cod.getMinorDeviceClass());
		}

		public void inquiryCompleted(int discType) {
			events.add("inquiry " + discType);
		}

		public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
			records.addAll(Arrays.asList(servRecord));
		}

		public void serviceSearchCompleted(int transID, int respCode) {
			events.add("search " + respCode);
		}
	};

	@Rule
	public MidletHarness.Started started = new MidletHarness.Started();

	@Before
	public void setUp() {
		// LocalDevice is touched first so that its adapter field is in place before it is read and
		// enabled.
		LocalDevice.getLocalDevice();
		shadowOf(LocalDevice.LocalDeviceImpl.adapter).setEnabled(true);
		// A fresh shadow device named Rival at ADDRESS for every test.
		phone = ShadowBluetoothDevice.newInstance(ADDRESS);
		shadowOf(phone).setName("Rival");
	}

	/** The adapter, keeping the server socket it last listened on, where the peer connects. */
	@Implements(BluetoothAdapter.class)
	public static class ListeningAdapter extends ShadowBluetoothAdapter {
		/**
		 * Static so the test can read it after Connector has opened the notifier; each listen call
		 * overwrites it, so it holds the latest server socket.
		 */
		static BluetoothServerSocket listening;

		@Implementation
		@Override
		protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
			// Defers to the stock shadow and records the server socket before returning it.
			return listening = super.listenUsingRfcommWithServiceRecord(name, uuid);
		}
	}

	@Test
	@Config(shadows = ListeningAdapter.class)
	public void l2capClientAndServerExchangePackets() throws IOException {
		// Opening the localhost notifier makes the adapter listen, which sets
		// ListeningAdapter.listening for the join below.
		L2capConnectionNotifier notifier = (L2capConnectionNotifier) Connector.openReadWrite(
				"btl2cap://localhost:" + new BluetoothUuid(0x1101) + ";name=Duel");
		L2capConnectionImpl client = (L2capConnectionImpl) Connector.openReadWrite(
				"btl2cap://0000000AAAAA:1;master=false;encrypt=false;authenticate=falseMACadd" + ADDRESS);
		// the two shadow sockets are joined by hand: each one's output feeds the other's input
		BluetoothSocket accepted = shadowOf(ListeningAdapter.listening).deviceConnected(phone);
		ShadowBluetoothSocket clientEnd = shadowOf(client.socket), serverEnd = shadowOf(accepted);
		clientEnd.setOutputStream(serverEnd.getInputStreamFeeder());
		serverEnd.setOutputStream(clientEnd.getInputStreamFeeder());
		// The peer is already connected, so acceptAndOpen gets the socket queued by
		// deviceConnected instead of waiting for one.
		L2capConnection server = notifier.acceptAndOpen();
		// The buffer is sized to the receive MTU so one receive takes a whole packet; the 3-byte
		// packet fills only its start, hence copyOf.
		byte[] packet = new byte[server.getReceiveMTU()];
		client.send(new byte[] { 1, 2, 3 });
		// receive returns the packet's length, 3, not the buffer's length.
		assertEquals(3, server.receive(packet));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Arrays.copyOf(packet, 3));
		server.send(new byte[] { 9 });
		assertEquals(1, client.receive(packet));
		assertEquals(9, packet[0]);
		// The server side reports as its peer the device passed to deviceConnected.
		assertEquals(ADDRESS, RemoteDevice.getRemoteDevice(server).getBluetoothAddress());
		// the peer hangs up: the pipe that carries its bytes ends
		clientEnd.getInputStreamFeeder().close();
		// Once the pipe feeding the client is closed and empty, receive must throw EOFException
		// rather than return a count.
		assertThrows(EOFException.class, () -> client.receive(packet));
		client.close();
		// Closing the connection must also close the shadow socket beneath it.
		assertFalse(client.socket.isConnected());
	}

	@Test
	public void inquiryFindsDevice() {
		// The class is read from a Parcel holding only the PHONE_SMART int; setDataPosition(0)
		// rewinds so createFromParcel reads what was just written.
		Parcel parcel = Parcel.obtain();
		parcel.writeInt(BluetoothClass.Device.PHONE_SMART);
		parcel.setDataPosition(0);
		shadowOf(phone).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
		DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
		// startInquiry only reports that the inquiry began; results come from the broadcasts sent
		// below.
		assertTrue(agent.startInquiry(DiscoveryAgent.GIAC, listener));
		// These broadcasts, sent through the Activity, drive the listener: FOUND carrying phone,
		// then DISCOVERY_FINISHED.
		Platform.getActivity().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
		Platform.getActivity().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// Two events are expected: one found device and one completion.
		MidletHarness.await(() -> events.size() == 2);
		assertEquals(Arrays.asList("Rival 512/4", "inquiry 0"), events);
		// Cancelling an inquiry that has already completed still yields a third callback, with
		// code 2, before cancelInquiry returns.
		agent.cancelInquiry(listener);
		assertEquals("inquiry 2", events.get(2));
	}

	@Test
	public void serviceSearchDeliversRecordWhoseUrlConnects() {
		// With phone bonded, a PREKNOWN lookup returns it as the only entry.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(phone));
		DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
		RemoteDevice[] bonded = agent.retrieveDevices(DiscoveryAgent.PREKNOWN);
		// No attribute set is asked for, and there is one UUID; the listener's completion code is
		// expected to be 1.
		agent.searchServices(null, new BluetoothUuid[] { new BluetoothUuid(0x1101) }, bonded[0], listener);
		MidletHarness.await(() -> events.contains("search 1"));
		ServiceRecord record = records.get(0);
		// The record's host must equal the RemoteDevice that retrieveDevices returned.
		assertEquals(bonded[0], record.getHostDevice());
		// Attribute 0x100 reads back as the peer's name from setUp.
		assertEquals("Rival", record.getAttributeValue(0x100).getValue());
		String url = record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
		// Only the part before the first ';' is compared, so the options after it may vary.
		assertEquals("btl2cap://0000000AAAAA:1", url.split(";")[0]);
		// The URL from the record opens as is, and the connection's remote device is phone.
		L2capConnectionImpl connection = (L2capConnectionImpl) Connector.openReadWrite(url);
		assertEquals(ADDRESS, RemoteDevice.getRemoteDevice(connection).getBluetoothAddress());
	}

	/** A search's listener, which waits in servicesDiscovered until both searches are there. */
	static DiscoveryListener searcher(final List<String> found, final CountDownLatch bothSearching) {
		// servicesDiscovered blocks on the latch until both listeners have entered it or 5 s pass,
		// so the test runs quickly only if the two searches report at the same time; the list
		// entry is added after the wait either way.
		return new DiscoveryListener() {
			public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
			}

			public void inquiryCompleted(int discType) {
			}

			public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
				bothSearching.countDown();
				try {
					bothSearching.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				// The entry names the transaction and the first record's host, so a record
				// delivered to the wrong search shows up as a wrong address.
				found.add(transID + " " + servRecord[0].getHostDevice().getBluetoothAddress());
			}

			public void serviceSearchCompleted(int transID, int respCode) {
				found.add(transID + " done");
			}
		};
	}

	@Test
	public void twoServiceSearchesReportEachItsOwnDevice() {
		BluetoothUuid[] uuids = { new BluetoothUuid(0x1101) };
		// Count 2, one for each search's servicesDiscovered.
		CountDownLatch bothSearching = new CountDownLatch(2);
		List<String> first = new CopyOnWriteArrayList<String>(), second = new CopyOnWriteArrayList<String>();
		DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
		// RemoteDevice wraps the shadow devices directly, without bonding; the second device has
		// its own address.
		int one = agent.searchServices(null, uuids, new RemoteDevice(phone), searcher(first, bothSearching));
		int two = agent.searchServices(null, uuids, new RemoteDevice(ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB")),
				searcher(second, bothSearching));
		// Four entries in all: one record line and one done line per list.
		MidletHarness.await(() -> first.size() + second.size() == 4);
		// Each list holds only its own transaction id and device, record first, then done.
		assertEquals(Arrays.asList(one + " " + ADDRESS, one + " done"), first);
		assertEquals(Arrays.asList(two + " 66:77:88:99:AA:BB", two + " done"), second);
	}

	/** Off the main thread the adapter can't be looked up; on it, the device has no Bluetooth. */
	@Implements(BluetoothAdapter.class)
	public static class MissingAdapter extends ShadowBluetoothAdapter {
		/**
		 * volatile because the lookup runs on the midlet thread while the test thread sets and
		 * clears the flag.
		 */
		static volatile boolean missing;

		@Implementation
		protected static BluetoothAdapter getDefaultAdapter() {
			// With missing set, lookups off the main thread throw and lookups on it return null;
			// otherwise the stock shadow answers.
			if (missing && Looper.myLooper() != Looper.getMainLooper())
				throw new RuntimeException("no looper");
			return missing ? null : ShadowBluetoothAdapter.getDefaultAdapter();
		}
	}

	@Test
	@Config(shadows = MissingAdapter.class)
	public void adapterLookupEndsWithoutBluetooth() {
		// The current adapter is saved so finally can put it back for later tests.
		BluetoothAdapter adapter = LocalDevice.LocalDeviceImpl.adapter;
		MissingAdapter.missing = true;
		// looked up as at class loading, before there is any adapter
		LocalDevice.LocalDeviceImpl.adapter = null;
		// Lookups from this thread throw, yet the test requires the thread to finish and leave
		// adapter null.
		Thread midlet = new Thread(() -> LocalDevice.INSTANCE.initAdapter());
		// Daemon, so a thread that never ends cannot keep the JVM running.
		midlet.setDaemon(true);
		midlet.start();
		try {
			MidletHarness.await(() -> !midlet.isAlive());
			assertNull(LocalDevice.LocalDeviceImpl.adapter);
		} finally {
			MissingAdapter.missing = false;
			LocalDevice.LocalDeviceImpl.adapter = adapter;
		}
	}

	@Test
	public void localDeviceAsksThroughTheActivity() throws InterruptedException {
		BluetoothAdapter adapter = LocalDevice.LocalDeviceImpl.adapter;
		// Name and address set on the adapter must come back through LocalDevice.
		adapter.setName("Host");
		shadowOf(adapter).setAddress("66:55:44:33:22:11");
		assertEquals("Host", LocalDevice.getLocalDevice().getFriendlyName());
		assertEquals("66:55:44:33:22:11", LocalDevice.getLocalDevice().getBluetoothAddress());
		// With the adapter disabled, getDiscoveryAgent has to request enabling through the
		// Activity, which the first answer grants.
		shadowOf(adapter).setEnabled(false);
		// Results from the midlet thread, read after join.
		final Object[] answers = new Object[2];
		// The calls run off the test thread because each waits for an Activity result that only
		// the test thread supplies, through answer.
		Thread midlet = new Thread(() -> {
			answers[0] = LocalDevice.getLocalDevice().getDiscoveryAgent();
			answers[1] = LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
		});
		midlet.setDaemon(true);
		midlet.start();
		answer(BluetoothAdapter.ACTION_REQUEST_ENABLE, Activity.RESULT_OK);
		// the refusal decides, not the earlier consent to enabling
		answer(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, 0);
		// Join with a 5 s limit; the assertions then show whether both calls returned.
		midlet.join(5000);
		// Once enabling is granted, getDiscoveryAgent returns the single INSTANCE.
		assertSame(DiscoveryAgent.INSTANCE, answers[0]);
		// Result code 0 for the discoverable request makes setDiscoverable return false.
		assertEquals(false, answers[1]);
	}

	/** Waits for the request the MIDlet starts and gives the Activity's result for it. */
	static void answer(String action, int resultCode) {
		ShadowActivity activity = shadowOf(Platform.getActivity());
		final ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
		// The lambda stores the request it finds in the one-element array, so it is still there
		// after await returns.
		MidletHarness.await(() -> (request[0] = activity.getNextStartedActivityForResult()) != null);
		assertEquals(action, request[0].intent.getAction());
		// The result goes back with the same intent and no data; this is what the waiting MIDlet
		// call receives.
		activity.receiveResult(request[0].intent, resultCode, null);
	}
}

/*
 * Exercises the record store over the MIDlet harness. It covers record ids, persistence across a
 * destroyed and restarted Activity, shared opens balanced by closes, and the exceptions for a
 * missing store, a bad record id and a closed store. Each test gets a freshly started Activity,
 * and tearDown stops whichever controller is current at the end.
 */
package com.a.a.l;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.briviro.core.MidletHarness;
import org.briviro.core.Platform;
import org.briviro.test.MidpRunner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

/** RecordStore: records kept in the Activity's private files. */
@RunWith(MidpRunner.class)
public class RecordStoreTest {
	private ActivityController<Platform> controller;

	@Before
	public void setUp() {
		controller = MidletHarness.start();
	}

	@After
	public void tearDown() {
		MidletHarness.stop(controller);
	}

	@Test
	public void recordsSurviveANewActivity() throws Exception {
		RecordStore store = RecordStore.openRecordStore("test_store", true);
		// Ids start at 1 and rise by one; offset 1 with length 2 stores only {4, 5}.
		assertEquals(1, store.addRecord(new byte[] {1, 2, 3}, 0, 3));
		assertEquals(2, store.addRecord(new byte[] {9, 4, 5}, 1, 2));
		store.setRecord(1, new byte[] {7}, 0, 1);
		store.closeRecordStore();

		// Destroys the Activity and starts a new one, so the reads below come from the stored
		// files; tearDown then stops the new controller.
		controller.pause().stop().destroy();
		controller = MidletHarness.start();

		RecordStore again = RecordStore.openRecordStore("test_store", false);
		assertEquals(2, again.getNumRecords());
		assertArrayEquals(new byte[] {7}, again.getRecord(1));
		assertArrayEquals(new byte[] {4, 5}, again.getRecord(2));
		// Ids keep counting after a reload, and an empty record still takes one.
		assertEquals(3, again.addRecord(new byte[0], 0, 0));
		again.closeRecordStore();
	}

	@Test
	public void sharedOpensAndErrors() throws Exception {
		try {
			RecordStore.openRecordStore("absent", false);
			fail();
		} catch (RecordStoreException expected) {
		}
		RecordStore store = RecordStore.openRecordStore("shared", true);
		RecordStore same = RecordStore.openRecordStore("shared", true);
		// A second open by the same name returns an equal store rather than a new one.
		assertEquals(store, same);
		store.addRecord(new byte[] {1}, 0, 1);
		same.closeRecordStore();
		// still open once: the first opener keeps using it
		assertArrayEquals(new byte[] {1}, store.getRecord(1));
		try {
			store.getRecord(2);
			fail();
		} catch (InvalidRecordIDException expected) {
		}
		try {
			store.setRecord(5, new byte[] {1}, 0, 1);
			fail();
		} catch (InvalidRecordIDException expected) {
		}
		// This close balances the second open, so the store is now shut.
		store.closeRecordStore();
		try {
			store.getNumRecords();
			fail();
		} catch (RecordStoreNotOpenException expected) {
		}
	}
}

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
		f store = f.e("test_store", true);
		assertEquals(1, store.g(new byte[] {1, 2, 3}, 0, 3));
		assertEquals(2, store.g(new byte[] {9, 4, 5}, 1, 2));
		store.a(1, new byte[] {7}, 0, 1);
		store.jg();

		controller.pause().stop().destroy();
		controller = MidletHarness.start();

		f again = f.e("test_store", false);
		assertEquals(2, again.jh());
		assertArrayEquals(new byte[] {7}, again.cq(1));
		assertArrayEquals(new byte[] {4, 5}, again.cq(2));
		assertEquals(3, again.g(new byte[0], 0, 0));
		again.jg();
	}

	@Test
	public void sharedOpensAndErrors() throws Exception {
		try {
			f.e("absent", false);
			fail();
		} catch (g expected) {
		}
		f store = f.e("shared", true);
		f same = f.e("shared", true);
		assertEquals(store, same);
		store.g(new byte[] {1}, 0, 1);
		same.jg();
		// still open once: the first opener keeps using it
		assertArrayEquals(new byte[] {1}, store.cq(1));
		try {
			store.cq(2);
			fail();
		} catch (a expected) {
		}
		try {
			store.a(5, new byte[] {1}, 0, 1);
			fail();
		} catch (a expected) {
		}
		store.jg();
		try {
			store.jh();
			fail();
		} catch (j expected) {
		}
	}
}

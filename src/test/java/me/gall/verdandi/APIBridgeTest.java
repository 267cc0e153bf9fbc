package me.gall.verdandi;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APIBridgeTest {

	@Test
	public void gettersCreateTheNamedImplementationOrThrow() throws Exception {
		IDevice device = APIBridge.getDevice();
		assertTrue(device instanceof me.gall.verdandi.impl.Device);
		assertSame(device, APIBridge.getDevice());
		try {
			APIBridge.getPayment();
			fail();
		} catch (APINotAvailableException e) {
			assertTrue(e.toString().startsWith("me.gall.verdandi.impl.Payment is not found"));
		}
	}
}

package org.briviro.plugin.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.briviro.core.ApplicationManager;
import org.briviro.core.MidletHarness;
import org.briviro.core.Platform;
import org.briviro.test.MidpRunner;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The splash logos configured by the app properties, before the MIDlet starts. */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashScreenTest {
	private ActivityController<Platform> controller;

	@After
	public void tearDown() {
		MidletHarness.stop(controller);
	}

	private View shown() {
		return ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	private int background() {
		View view = shown();
		return view instanceof ImageView ? ((ColorDrawable) view.getBackground()).getColor() : 0;
	}

	@Test
	public void logosShowThenMidletStarts() {
		controller = MidletHarness.start("LOGO", "/logo1.png;/logo2.png", "DURATION", "2;2", "BACKGROUND", "ff0000;0000ff");
		MidletHarness.await(() -> background() == 0xffff0000);
		assertFalse(ApplicationManager.isActive());
		MidletHarness.await(() -> background() == 0xff0000ff);
		assertFalse(ApplicationManager.isActive());
		MidletHarness.await(ApplicationManager::isActive);
	}

	@Test
	public void tapEndsSplashAndCancelsLaterLogos() {
		controller = MidletHarness.start("LOGO", "/logo1.png;/logo2.png", "DURATION", "60;1", "BACKGROUND", "ff0000;0000ff");
		MidletHarness.await(() -> background() == 0xffff0000);
		shown().performClick();
		MidletHarness.await(ApplicationManager::isActive);
		// the second logo and the final start message no longer wait on the timer
		assertTrue(Platform.getTimer().purge() >= 2);
		assertEquals(0xffff0000, background());
	}
}

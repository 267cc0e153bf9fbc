package org.briviro.plugin.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Field;

import com.app.display.Display;
import com.app.display.Graphics;
import com.app.display.MidpCanvas;

import org.briviro.core.ApplicationManager;
import org.briviro.core.DisplayManager;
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

	/** Shows a new canvas at each start. */
	public static class CanvasMIDlet extends MidletHarness.EmptyMIDlet {
		@Override
		public void startApp() {
			Display.attach(this).setCurrent(new MidpCanvas() {
				@Override
				protected void paint(Graphics g) {
				}
			});
		}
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

	@Test
	public void secondStartInTheSameProcessShowsTheCanvas() throws Exception {
		for (int start = 0; start < 2; start++) {
			if (start > 0) {
				MidletHarness.stop(controller);
			}
			controller = MidletHarness.start("MIDlet-1", "Test,," + CanvasMIDlet.class.getName(), "LOGO", "/logo1.png",
					"DURATION", "1");
			MidletHarness.await(() -> ApplicationManager.isActive() && shown() == DisplayManager.canvasView);
		}
		// the first Activity's splash feature was destroyed with it
		Field splash = Platform.class.getDeclaredField("splash");
		splash.setAccessible(true);
		Object feature = splash.get(controller.get());
		MidletHarness.stop(controller);
		Field logos = SplashScreen.class.getDeclaredField("logos");
		logos.setAccessible(true);
		assertNull(logos.get(feature));
		controller = MidletHarness.start();
	}
}

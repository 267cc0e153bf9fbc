/*
 * Checks that asset images and drawables are scaled from a 480x640 design to the screen set by the
 * qualifiers, 720x1280 dp at mdpi. Width and height scale separately: 720/480 gives 1.5 and
 * 1280/640 gives 2, so 100 becomes 150 across.
 */
package com.a.a.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.WindowManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-mdpi")
public class ScaledDrawablesTest {

	@Test
	public void assetImagesAreScaledFromThe480x640Layout() throws Exception {
		// an asset package holding one 48x64 image
		File apk = File.createTempFile("assets", ".apk");
		// A zip with an assets/ entry serves as an asset package for the new AssetManager below.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		zip.putNextEntry(new ZipEntry("assets/pic.png"));
		ImageIO.write(new BufferedImage(48, 64, BufferedImage.TYPE_INT_RGB), "png", zip);
		zip.close();
		AssetManager assets = new AssetManager();
		assets.addAssetPath(apk.getPath());
		Application app = RuntimeEnvironment.getApplication();
		// Resources over that package reuse the app's display metrics and configuration, so
		// scaling sees the same screen.
		Resources res = new Resources(assets, app.getResources().getDisplayMetrics(),
				app.getResources().getConfiguration());
		WindowManager wm = app.getSystemService(WindowManager.class);

		assertEquals(150, ScaledDrawables.scaleWidth(wm, 100));
		Bitmap bitmap = ScaledDrawables.loadBitmap(wm, res, "pic.png");
		// 48 × 1.5 = 72 wide and 64 × 2 = 128 high.
		assertEquals(72, bitmap.getWidth());
		assertEquals(128, bitmap.getHeight());
		assertEquals(72, ((BitmapDrawable) ScaledDrawables.loadDrawable(wm, res, "pic.png"))
				.getBitmap().getWidth());

		StateListDrawable states = ScaledDrawables.loadStateListDrawable(wm, res,
				new int[][] {{android.R.attr.state_pressed}, {}}, new String[] {"pic.png", null});
		assertEquals(128, ((BitmapDrawable) states.getStateDrawable(0)).getBitmap().getHeight());
		// A null name yields a ColorDrawable in place of an image.
		assertTrue(states.getStateDrawable(1) instanceof ColorDrawable);
		// One state with no colors gives null rather than a drawable.
		assertNull(ScaledDrawables.createColorStateListDrawable(new int[][] {{}}, new int[0]));
	}
}

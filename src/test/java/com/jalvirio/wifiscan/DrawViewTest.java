package com.jalvirio.wifiscan;

import static com.jalvirio.wifiscan.ScanPlus.assertColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Nothing in the app creates a DrawView (no layout or code names it), so it is built as a
 * view the way its constructor allows, after the app's start, and drawn onto a canvas.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawViewTest {
	private static final File IN = new File("/mnt/sdcard/Scan+");
	private static final File OUT = new File(ScanPlus.DIR, "Scanner.jpg");

	@After
	public void clean() {
		ScanPlus.delete(IN);
		IN.getParentFile().delete();
		ScanPlus.delete(ScanPlus.DIR);
	}

	@Test
	public void drawingComposesTheScansIntoScannerJpgAndShowsItAtAFifth() throws Exception {
		IN.mkdirs();
		ScanPlus.DIR.mkdirs();
		int[] colours = new int[20];
		for (int i = 0; i < 20; i++) {
			colours[i] = Color.rgb(i * 12, 255 - i * 12, i % 2 * 255);
			Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
			b.eraseColor(colours[i]);
			FileOutputStream out = new FileOutputStream(new File(IN, "YCBCR" + (i + 1) + ".JPG"));
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		}
		DrawView view = new DrawView(StartApp.start(), null);
		Bitmap screen = Bitmap.createBitmap(512, 640, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		Bitmap saved = BitmapFactory.decodeFile(OUT.getPath());
		assertEquals(2560, saved.getWidth());
		assertEquals(3200, saved.getHeight());
		// YCBCR1 at the top, YCBCR20 at y = 3040.
		for (int i = 0; i < 20; i++) {
			assertColour(colours[i], saved, 50, i * 160 + 50);
			assertColour(colours[i], screen, 10, i * 32 + 10);
		}
		OUT.delete();
		new File(IN, "YCBCR7.JPG").delete();
		view.draw(new Canvas(screen));
		assertFalse(OUT.exists());
	}
}
